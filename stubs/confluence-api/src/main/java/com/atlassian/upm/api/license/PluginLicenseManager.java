/* Stand-in for the wiki server's API (not available here): the marketplace licence of a plug-in; here no marketplace licence is ever installed. */
package com.atlassian.upm.api.license;

import com.atlassian.upm.api.license.entity.PluginLicense;
import com.atlassian.upm.api.util.Option;

public class PluginLicenseManager {
    private final String pluginKey;

    public PluginLicenseManager(String pluginKey) {
        this.pluginKey = pluginKey;
    }

    public Option<PluginLicense> getLicense() {
        // Always none in this stub; the real manager returns the plug-in's licence when one is
        // installed.
        return Option.none();
    }

    public String getPluginKey() {
        return pluginKey;
    }
}
