/*
 * Compiles three shared patterns once at class load, for a literal dot, a colon and a slash, and
 * keeps a dash separator string.
 */
package com.amplitude;

import kotlin.text.Regex;

/**
 * Shared regex patterns and separator.
 */
public abstract class RegexPatterns {
    public static final Regex dotPattern = new Regex("\\.");
    public static final Regex colonPattern = new Regex(":");
    public static final Regex slashPattern = new Regex("\\/");
    public static final String separator = "-";
}
