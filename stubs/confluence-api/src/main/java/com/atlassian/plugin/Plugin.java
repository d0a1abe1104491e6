/* Stand-in for the wiki server's API (not available here): an installed plug-in (its information is empty unless the plug-in gives some). */
package com.atlassian.plugin;

public interface Plugin {
    String getKey();

    default PluginInformation getPluginInformation() {
        return new PluginInformation();
    }
}
