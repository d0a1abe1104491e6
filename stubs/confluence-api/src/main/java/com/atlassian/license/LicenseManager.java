/* Stand-in for the wiki server's API (not available here): registry of the host's licences; none is installed here. */
package com.atlassian.license;

public class LicenseManager {
    private static final LicenseManager INSTANCE = new LicenseManager();

    public static LicenseManager getInstance() {
        return INSTANCE;
    }

    public License getLicense(String applicationKey) {
        // Always null in this stub; the real manager returns the licence installed for that
        // application.
        return null;
    }
}
