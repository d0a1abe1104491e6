/* Stand-in for the wiki server's API (not available here): a plug-in was installed. */
package com.atlassian.confluence.event.events.plugin;

public class PluginInstallEvent {
    private final String pluginKey;

    public PluginInstallEvent(String pluginKey) {
        this.pluginKey = pluginKey;
    }

    public String getPluginKey() {
        return pluginKey;
    }
}
