/*
 * Precompiles regexes matching a literal dot, a colon and a forward slash, and defines a hyphen
 * separator string.
 */
package com.amplitude;

import kotlin.text.Regex;

public abstract class SeparatorPatterns {
    public static final Regex colonPattern;
    public static final Regex dotPattern;
    public static final String separator;
    public static final Regex slashPattern;

    static {
        // The dot is escaped because an unescaped dot matches any character.
        dotPattern = new Regex("\\.");
        colonPattern = new Regex(":");
        slashPattern = new Regex("\\/");
        separator = "-";
    }
}
