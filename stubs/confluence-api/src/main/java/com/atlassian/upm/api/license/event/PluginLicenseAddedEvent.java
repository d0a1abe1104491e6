/* Stand-in for the wiki server's API (not available here): a marketplace licence was added. */
package com.atlassian.upm.api.license.event;

public class PluginLicenseAddedEvent {
    private final String pluginKey;

    public PluginLicenseAddedEvent(String pluginKey) {
        this.pluginKey = pluginKey;
    }

    public String getPluginKey() {
        return pluginKey;
    }
}
