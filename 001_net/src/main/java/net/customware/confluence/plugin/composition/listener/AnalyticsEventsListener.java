/*
 * Reports install, upgrade and uninstall of the composition plug-in to the analytics service.
 * afterPropertiesSet registers the bean with the event publisher and destroy unregisters it. Each
 * handler filters by plug-in key, then queues an identification record followed by a tracking
 * event on a single background thread, so they are sent in that order. Identification carries an
 * installation-status flag plus LicenseChecker's add-on availability map, while tracking carries
 * the plug-in event data; installs add a first-install flag and the availability map. Nothing is
 * queued when analytics are disabled for the plug-in or Confluence is in dev mode.
 */
package net.customware.confluence.plugin.composition.listener;

import com.atlassian.confluence.core.ConfluenceSystemProperties;
import com.atlassian.confluence.event.events.plugin.PluginInstallEvent;
import com.atlassian.confluence.plugins.featurediscovery.service.FeatureDiscoveryService;
import com.atlassian.confluence.util.TimePeriod;
import com.atlassian.event.api.EventListener;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.plugin.event.events.PluginUninstallingEvent;
import com.atlassian.plugin.event.events.PluginUpgradedEvent;
import com.atlassian.sal.api.executor.ThreadLocalDelegateExecutorFactory;
import com.ralnero.analytics.confluence.AnalyticsService;
import com.ralnero.analytics.confluence.ConfluenceDataEventService;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import net.customware.confluence.plugin.composition.analytics.CompositionEventDataBuilder;
import net.customware.confluence.plugin.composition.analytics.CompositionWhispererData;
import net.customware.confluence.plugin.composition.analytics.PluginEventData;
import net.customware.confluence.plugin.composition.license.LicenseChecker;

import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class AnalyticsEventsListener implements InitializingBean, DisposableBean
{
    private final ExecutorService executor;
    private final EventPublisher eventPublisher;
    private final AnalyticsService analyticsService;
    private final ConfluenceDataEventService confluenceDataEventService;
    private final LicenseChecker licenseChecker;
    private final ThreadLocalDelegateExecutorFactory threadLocalDelegateExecutorFactory;
    private final PluginEventData compositionEventData;
    private final FeatureDiscoveryService featureDiscoveryService;

    @Autowired
    public AnalyticsEventsListener(AnalyticsService analyticsService,
                                   ConfluenceDataEventService confluenceDataEventService,
                                   EventPublisher eventPublisher,
                                   LicenseChecker licenseChecker,
                                   PluginEventData pluginEventData,
                                   ThreadLocalDelegateExecutorFactory threadLocalDelegateExecutorFactory,
                                   FeatureDiscoveryService featureDiscoveryService
    )
    {
        this.analyticsService = analyticsService;
        this.confluenceDataEventService = confluenceDataEventService;
        this.eventPublisher = eventPublisher;
        // One worker thread, wrapped so each task runs with the submitting thread's thread-local
        // context; tasks run one after another in the order they were queued.
        this.executor = threadLocalDelegateExecutorFactory.createExecutorService(Executors.newFixedThreadPool(1));
        this.licenseChecker = licenseChecker;
        this.compositionEventData = pluginEventData;
        this.threadLocalDelegateExecutorFactory = threadLocalDelegateExecutorFactory;
        this.featureDiscoveryService = featureDiscoveryService;
    }

    @Override
    public void afterPropertiesSet()
    {
        eventPublisher.register(this);
    }

    @Override
    public void destroy()
    {
        // Skips unregistering only when the constructor was given a null publisher, since the
        // field is final.
        if (eventPublisher != null)
        {
            eventPublisher.unregister(this);
        }
    }

    @EventListener
    public void onEvent(PluginInstallEvent pluginInstallEvent)
    {
        // Install events expose the key directly, whereas the uninstall and upgrade handlers read
        // it from getPlugin().
        if ("net.customware.confluence.plugin.composition".equalsIgnoreCase(pluginInstallEvent.getPluginKey())) {
            // isNew is asked with a 10-minute period before anything is queued; its result becomes
            // the FIRST_INSTALL value of the install tracking event.
            boolean isFirstInstall = featureDiscoveryService.isNew(
                    "net.customware.confluence.plugin.composition",
                    CompositionEventDataBuilder.Constants.COMP_KEY.getKey(),
                    new TimePeriod(10L, TimeUnit.MINUTES));
            // true is stored under APP_AVAILABILITY_INSTALLATION_STATUS; the uninstall handler
            // passes false for the same key.
            sendIdentification(true);
            sendTrackingPluginInstall(CompositionEventDataBuilder.Constants.APP_INSTALLED.getKey(), isFirstInstall);
        }
    }

    @EventListener
    public void onEvent(PluginUninstallingEvent pluginUninstallingEvent)
    {
        if ("net.customware.confluence.plugin.composition"
                .equalsIgnoreCase(pluginUninstallingEvent.getPlugin().getKey()))
        {
            sendIdentification(false);
            sendTracking(CompositionEventDataBuilder.Constants.APP_UNINSTALLED.getKey());
        }
    }

    @EventListener
    public void onEvent(PluginUpgradedEvent pluginUpgradedEvent)
    {
        if ("net.customware.confluence.plugin.composition".equalsIgnoreCase(pluginUpgradedEvent.getPlugin().getKey()))
        {
            sendIdentification(true);
            sendTracking(CompositionEventDataBuilder.Constants.APP_UPDATED.getKey());
        }
    }

    /**
     * Sends the map from compositionEventData.build() as it is, built inside the task on the
     * executor thread, without the availability map or the getIdentificationData wrapping used by
     * the licence listener.
     */
    private void sendTracking(final String eventType)
    {
        if (analyticsService.isAnalyticsEnabled("net.customware.confluence.plugin.composition") && !ConfluenceSystemProperties.isDevMode())
        {
            Runnable analyticsAction = threadLocalDelegateExecutorFactory.createRunnable(() -> {
                analyticsService.sendTracking(eventType,
                                              compositionEventData.build(),
                                              new CompositionWhispererData());
            });
            executor.execute(analyticsAction);
        }
    }

    private void sendTrackingPluginInstall(final String eventType, final boolean isFirstInstall)
    {
        if (analyticsService.isAnalyticsEnabled("net.customware.confluence.plugin.composition") && !ConfluenceSystemProperties.isDevMode())
        {
            // Unlike sendTracking, this map is built on the calling thread. The putAll order
            // matters: a key found in several sources keeps the value put last. So the
            // availability map overrides the event data, which overrides FIRST_INSTALL; e.g. if
            // build() also returned the FIRST_INSTALL key, its value would replace isFirstInstall.
            Map<String, Object> newTrackingData = new HashMap<>();
            newTrackingData.put(CompositionEventDataBuilder.Constants.FIRST_INSTALL.getKey(), isFirstInstall);
            newTrackingData.putAll(compositionEventData.build());
            newTrackingData.putAll(licenseChecker.getAddonAvailabilityForAnalytics());

            Runnable analyticsAction = threadLocalDelegateExecutorFactory.createRunnable(() -> {
                analyticsService.sendTracking(eventType,
                                              Collections.unmodifiableMap(newTrackingData),
                                              new CompositionWhispererData());
            });
            executor.execute(analyticsAction);
        }
    }

    private void sendIdentification(final boolean installationStatus)
    {
        if (analyticsService.isAnalyticsEnabled("net.customware.confluence.plugin.composition") && !ConfluenceSystemProperties.isDevMode())
        {
            Runnable analyticsAction = threadLocalDelegateExecutorFactory.createRunnable(() -> {
                // buildIdentificationData runs inside the task, so licence availability is read
                // when the task executes on the background thread, not when the event arrives.
                analyticsService.sendIdentification(buildIdentificationData(installationStatus), new CompositionWhispererData());
            });
            executor.execute(analyticsAction);
        }
    }

    private Map<String, Object> buildIdentificationData(final boolean installationStatus)
    {
        // The installation-status entry goes in first, so a same-named key in the availability map
        // would replace it; the read-only result is then passed through getIdentificationData,
        // whose map is what gets returned.
        Map<String, Object> map = new HashMap<>();
        map.put(CompositionEventDataBuilder.Constants.APP_AVAILABILITY_INSTALLATION_STATUS.getKey(), installationStatus);
        map.putAll(licenseChecker.getAddonAvailabilityForAnalytics());
        return confluenceDataEventService.getIdentificationData(Collections.unmodifiableMap(map));
    }
}
