/* Stand-in for the wiki server's API (not available here): global settings and version of the server (the stand-in is version 8). */
package com.atlassian.confluence.util;

import com.atlassian.confluence.setup.settings.Settings;

public class GeneralUtil {
    private static final Settings GLOBAL_SETTINGS = new Settings();

    public static Settings getGlobalSettings() {
        return GLOBAL_SETTINGS;
    }

    public static String getVersionNumber() {
        // Fixed in this stub; the real method reports the version of the running server.
        return "8.5.0";
    }
}
