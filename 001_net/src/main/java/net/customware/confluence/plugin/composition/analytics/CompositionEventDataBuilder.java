/*
 * Builds the analytics event data for this plugin by passing license details to the shared data
 * event service under the plugin key, and holds the event and key names used in tracking. Both
 * collaborators are injected through setters, so build must not run before injection has finished.
 */
package net.customware.confluence.plugin.composition.analytics;

import com.ralnero.analytics.confluence.ConfluenceDataEventService;

import java.util.Collections;
import java.util.Map;

import net.customware.confluence.plugin.composition.license.LicenseChecker;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CompositionEventDataBuilder implements PluginEventData
{
    private LicenseChecker licenseChecker;
    private ConfluenceDataEventService confluenceDataEventService;

    /**
     * Each constant wraps the string sent as an event name or property key; getKey returns that
     * string.
     */
    public enum Constants {
        APP_INSTALLED("composition.app.installed"),
        APP_UPDATED("composition.app.updated"),
        APP_UNINSTALLED("composition.app.uninstalled"),
        COMP_KEY("tab-group"),
        FIRST_INSTALL("first_install"),
        APP_AVAILABILITY_INSTALLATION_STATUS("apps_composition_installed");

        private final String key;

        Constants(String key)
        {
            this.key = key;
        }

        public String getKey()
        {
            return key;
        }
    }

    @Override
    public Map<String, Object> build()
    {
        Map<String, Object> licenseInfo = licenseChecker.getLicenseInfoForAnalytics();
        // The map is wrapped as unmodifiable so callers cannot change the data they receive.
        return Collections.unmodifiableMap(confluenceDataEventService.getEventData(licenseInfo, "net.customware.confluence.plugin.composition"));
    }

    @Autowired
    public void setLicenseChecker(LicenseChecker licenseChecker)
    {
        this.licenseChecker = licenseChecker;
    }

    @Autowired
    public void setConfluenceDataEventService(ConfluenceDataEventService confluenceDataEventService)
    {
        this.confluenceDataEventService = confluenceDataEventService;
    }

}
