/* Stand-in for the wiki server's API (not available here): system-wide switches (dev mode from -Datlassian.dev.mode). */
package com.atlassian.confluence.core;

public class ConfluenceSystemProperties {
    public static boolean isDevMode() {
        return Boolean.getBoolean("atlassian.dev.mode");
    }
}
