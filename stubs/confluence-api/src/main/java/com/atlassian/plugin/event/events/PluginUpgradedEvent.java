/* Stand-in for the wiki server's API (not available here): a plug-in was upgraded. */
package com.atlassian.plugin.event.events;

import com.atlassian.plugin.Plugin;

public class PluginUpgradedEvent {
    private final Plugin plugin;

    public PluginUpgradedEvent(Plugin plugin) {
        this.plugin = plugin;
    }

    public Plugin getPlugin() {
        return plugin;
    }
}
