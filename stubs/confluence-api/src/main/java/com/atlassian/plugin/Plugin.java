/* Stand-in for the wiki server's API (not available here): an installed plug-in. */
package com.atlassian.plugin;

public interface Plugin {
    String getKey();
}
