/* Stand-in for the wiki server's API (not available here): finds installed plug-ins. */
package com.atlassian.plugin;

public interface PluginAccessor {
    Plugin getPlugin(String key);
}
