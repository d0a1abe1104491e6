/* Stand-in for the wiki server's API (not available here): descriptive information of a plug-in (its version). */
package com.atlassian.plugin;

public class PluginInformation {
    private String version;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
