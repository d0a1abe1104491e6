/*
 * Lets an administrator view and change a plug-in's analytics opt-in. The request parameter is
 * bound through setEnableAnalytics, and doAnalyticsConfig stores it through the service when it is
 * present. It then reloads the stored value, so the page always shows what was saved.
 */
package com.ralnero.analytics.confluence;

import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.atlassian.xwork.ParameterSafe;

/**
 * Admin action to opt a plug-in in or out of analytics: with an "enableAnalytics" parameter it
 * stores the choice, without one it shows the current choice.
 */
public abstract class AnalyticsConfigAction extends ConfluenceActionSupport {
    private final AnalyticsService analyticsService;
    private String enableAnalytics;

    protected AnalyticsConfigAction(AnalyticsService analyticsService) {
        this.analyticsService = analyticsService;
    }

    public abstract String getPluginKey();

    public String doAnalyticsConfig() {
        if (enableAnalytics != null) {
            analyticsService.setAnalyticsEnabled(getPluginKey(), Boolean.parseBoolean(enableAnalytics));
        }
        // The value is read back rather than echoed, so an input like "yes" (which parseBoolean
        // reads as false) shows as "false" afterwards.
        enableAnalytics = String.valueOf(analyticsService.isAnalyticsEnabled(getPluginKey()));
        return SUCCESS;
    }

    public AnalyticsService getAnalyticsService() {
        return analyticsService;
    }

    public String getEnableAnalytics() {
        return enableAnalytics;
    }

    @ParameterSafe
    public void setEnableAnalytics(String enableAnalytics) {
        this.enableAnalytics = enableAnalytics;
    }
}
