/*
 * Shared separator patterns; the dot is escaped so it matches a literal dot and not any character.
 */
package com.amplitude;

import kotlin.text.Regex;

public abstract class RegexConstants {
    public static final Regex colonPattern = new Regex(":");
    public static final Regex dotPattern = new Regex("\\.");
    public static final String separator = "-";
    public static final Regex slashPattern = new Regex("\\/");
}
