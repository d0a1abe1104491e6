/*
 * Analytics configuration action for this plugin. After the parent class handles the settings
 * request, it sends a tracking event named after the enable-analytics value, carrying the plugin's
 * event data and write key. Tracking is skipped when the platform runs in dev mode.
 */
package net.customware.confluence.plugin.composition.analytics;

import com.atlassian.confluence.core.ConfluenceSystemProperties;
import com.atlassian.xwork.HttpMethod;
import com.atlassian.xwork.PermittedMethods;
import com.ralnero.analytics.confluence.AnalyticsConfigAction;
import com.ralnero.analytics.confluence.AnalyticsService;

import org.springframework.beans.factory.annotation.Autowired;

public class CompositionAnalyticsAction extends AnalyticsConfigAction
{
    private final PluginEventData compositionEventData;

    @Autowired
    public CompositionAnalyticsAction(PluginEventData compositionEventData, final AnalyticsService analyticsService)
    {
        super(analyticsService);
        this.compositionEventData = compositionEventData;
    }

    @Override
    public String getPluginKey()
    {
        return "net.customware.confluence.plugin.composition";
    }

    @Override
    @PermittedMethods({HttpMethod.GET, HttpMethod.POST})
    public String doAnalyticsConfig()
    {
        // The parent's result is returned unchanged, so the tracking call does not affect which
        // view is shown.
        String result = super.doAnalyticsConfig();
        // only track if not in dev mode
        if (!isDevMode())
        {
            // The event name ends with the current enable-analytics value, and a fresh write-key
            // holder is created for each call.
            getAnalyticsService().sendTracking("composition.analytics." +  getEnableAnalytics(),
                    compositionEventData.build(), new CompositionWhispererData());
        }
        return result;
    }

    @Override
    public boolean isDevMode()
    {
        return ConfluenceSystemProperties.isDevMode();
    }
}
