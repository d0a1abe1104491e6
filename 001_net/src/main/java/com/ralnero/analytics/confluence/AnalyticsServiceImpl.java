/*
 * Sends events through the whisperer service and keeps each plug-in's opt-in as a string in the
 * host's global plugin settings. Both send methods look up the support entitlement number on every
 * call and use it as the identity. They pass the caller's data map and write-key holder on
 * unchanged.
 */
package com.ralnero.analytics.confluence;

import com.atlassian.confluence.status.service.SystemInformationService;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.ralnero.analytics.core.WhispererData;
import com.ralnero.analytics.core.WhispererService;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Sends identify and track events under the host's support entitlement number. Callers check
 * isAnalyticsEnabled first; the setting is stored per plug-in in the global plugin settings, and a
 * plug-in nobody has opted out has analytics enabled.
 */
@Component
public class AnalyticsServiceImpl implements AnalyticsService {
    /**
     * Appended to the plug-in key so each plug-in has its own setting; for example, key "abc" is
     * stored under "abc.analytics.enabled".
     */
    private static final String ANALYTICS_ENABLED = ".analytics.enabled";

    private final WhispererService whispererService;
    private final PluginSettingsFactory pluginSettingsFactory;
    private final SystemInformationService systemInformationService;

    @Autowired
    public AnalyticsServiceImpl(WhispererService whispererService, PluginSettingsFactory pluginSettingsFactory,
                                SystemInformationService systemInformationService) {
        this.whispererService = whispererService;
        this.pluginSettingsFactory = pluginSettingsFactory;
        this.systemInformationService = systemInformationService;
    }

    @Override
    public void sendIdentification(Map<String, Object> data, WhispererData whispererData) {
        whispererService.identify(getSenId(), whispererData, data);
    }

    @Override
    public void sendTracking(String event, Map<String, Object> data, WhispererData whispererData) {
        whispererService.track(event, getSenId(), whispererData, data);
    }

    @Override
    public boolean isAnalyticsEnabled(String pluginKey) {
        Object enabled = pluginSettingsFactory.createGlobalSettings().get(pluginKey + ANALYTICS_ENABLED);
        // An absent setting counts as enabled, and any stored value other than "true" (ignoring
        // case) counts as disabled; for example, "TRUE" gives enabled and "no" gives disabled.
        return enabled == null || Boolean.parseBoolean(enabled.toString());
    }

    @Override
    public void setAnalyticsEnabled(String pluginKey, boolean enabled) {
        // Stored as the string "true" or "false", which isAnalyticsEnabled reads back through
        // toString.
        pluginSettingsFactory.createGlobalSettings().put(pluginKey + ANALYTICS_ENABLED, String.valueOf(enabled));
    }

    /**
     * Looked up on every send rather than kept in a field, so the value always comes from the
     * current system information.
     */
    private String getSenId() {
        return systemInformationService.getConfluenceInfo().getSupportEntitlementNumber();
    }
}
