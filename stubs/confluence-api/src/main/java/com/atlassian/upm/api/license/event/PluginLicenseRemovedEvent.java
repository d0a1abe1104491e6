/* Stand-in for the wiki server's API (not available here): a marketplace licence was removed. */
package com.atlassian.upm.api.license.event;

public class PluginLicenseRemovedEvent {
    private final String pluginKey;

    public PluginLicenseRemovedEvent(String pluginKey) {
        this.pluginKey = pluginKey;
    }

    public String getPluginKey() {
        return pluginKey;
    }
}
