/* Stand-in for the wiki server's API (not available here): registers listeners for marketplace licence events. */
package com.atlassian.upm.api.license;

public interface PluginLicenseEventRegistry {
    void register(Object listener);

    void unregister(Object listener);
}
