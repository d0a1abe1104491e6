/*
 * Reacts to licence-added and licence-removed events for the composition plug-in and reports them
 * to the analytics service. Spring calls afterPropertiesSet, which hands the Atlassian and local
 * licence managers to DualLicenseHelper.displayAtlassianLicenseConf and then registers this bean
 * with the licence event registry; destroy unregisters it. An added event queues an identification
 * record and then a tracking event whose name depends on the LicenseChecker state. A removed event
 * repeats the DualLicenseHelper call and tracks the removal. Analytics work runs on one background
 * thread, and only when analytics are enabled for the plug-in key and Confluence is not in dev
 * mode.
 */
package net.customware.confluence.plugin.composition.license;

import com.atlassian.confluence.core.ConfluenceSystemProperties;
import com.atlassian.event.api.EventListener;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.sal.api.executor.ThreadLocalDelegateExecutorFactory;
import com.atlassian.upm.api.license.PluginLicenseEventRegistry;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.license.event.PluginLicenseAddedEvent;
import com.atlassian.upm.api.license.event.PluginLicenseRemovedEvent;
import com.ralnero.analytics.confluence.AnalyticsService;
import com.ralnero.analytics.confluence.ConfluenceDataEventService;

import de.schlichtherle.license.LicenseManager;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.customware.confluence.plugin.composition.analytics.CompositionWhispererData;
import net.customware.confluence.plugin.composition.analytics.PluginEventData;
import net.customware.license.confluence.DualLicenseHelper;

import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;

public class LicenseEventsListener implements InitializingBean, DisposableBean
{
    /**
     * Event names given to sendTracking; getLicenseStartedByType picks one of the first three, and
     * LICENSE_REMOVED is sent only from the removal handler.
     */
    static final String LICENSE_EVALUATION_STARTED = "composition.license.evaluation.started";
    static final String LICENSE_COMMERCIAL_STARTED = "composition.license.commercial.started";
    static final String LICENSE_OTHERS_STARTED = "composition.license.others.started";
    static final String LICENSE_REMOVED = "composition.license.removed";

    private final AnalyticsService analyticsService;
    private final ConfluenceDataEventService confluenceDataEventService;
    private final LicenseChecker licenseChecker;
    /**
     * Obtained from LicenseManagerFactory.build, which returns one static instance shared by every
     * caller.
     */
    private final LicenseManager ralneRoLicenseManager;
    private final PluginAccessor pluginAccessor;
    private final PluginEventData compositionEventData;
    private final PluginLicenseEventRegistry pluginLicenseEventRegistry;
    private final PluginLicenseManager atlassianLicenseManager;
    private final ThreadLocalDelegateExecutorFactory threadLocalDelegateExecutorFactory;
    /**
     * Single worker thread, wrapped by the SAL factory so each task runs with the submitting
     * thread's thread-local context; queued tasks run one at a time in submission order, so on an
     * added event the identification is sent before the tracking event.
     */
    private final ExecutorService executor;

    public LicenseEventsListener(AnalyticsService analyticsService,
                                 ConfluenceDataEventService confluenceDataEventService,
                                 LicenseChecker licenseChecker,
                                 PluginAccessor pluginAccessor,
                                 PluginEventData compositionEventData,
                                 PluginLicenseEventRegistry pluginLicenseEventRegistry,
                                 PluginLicenseManager atlassianLicenseManager,
                                 LicenseManagerFactory licenseManagerFactory,
                                 ThreadLocalDelegateExecutorFactory threadLocalDelegateExecutorFactory)
    {
        this.analyticsService = analyticsService;
        this.atlassianLicenseManager = atlassianLicenseManager;
        this.compositionEventData = compositionEventData;
        this.confluenceDataEventService = confluenceDataEventService;
        this.executor = threadLocalDelegateExecutorFactory.createExecutorService(Executors.newFixedThreadPool(1));
        this.licenseChecker = licenseChecker;
        this.pluginAccessor = pluginAccessor;
        this.pluginLicenseEventRegistry = pluginLicenseEventRegistry;
        this.ralneRoLicenseManager = licenseManagerFactory.build();
        this.threadLocalDelegateExecutorFactory = threadLocalDelegateExecutorFactory;
    }

    @Override
    public void afterPropertiesSet()
    {
        DualLicenseHelper.displayAtlassianLicenseConf(pluginAccessor,
                atlassianLicenseManager,
                ralneRoLicenseManager,
                "net.customware.confluence.plugin.composition");
        // Registration comes after the DualLicenseHelper call, so no licence event reaches the
        // handlers below before that call has run.
        pluginLicenseEventRegistry.register(this);
    }

    @Override
    public void destroy()
    {
        pluginLicenseEventRegistry.unregister(this);
    }

    @EventListener
    public void onEvent(PluginLicenseAddedEvent pluginLicenseAddedEvent)
    {
        // Events for any other plug-in are ignored; the key comparison ignores case.
        if ("net.customware.confluence.plugin.composition".equalsIgnoreCase(pluginLicenseAddedEvent.getPluginKey()))
        {
            sendIdentification();
            // The event name is read from licenseChecker when the event arrives, e.g. an
            // evaluation licence yields composition.license.evaluation.started.
            sendTracking(getLicenseStartedByType());
        }
    }

    @EventListener
    public void onEvent(PluginLicenseRemovedEvent pluginLicenseRemovedEvent)
    {
        if ("net.customware.confluence.plugin.composition".equalsIgnoreCase(pluginLicenseRemovedEvent.getPluginKey()))
        {
            DualLicenseHelper.displayAtlassianLicenseConf(pluginAccessor,
                    atlassianLicenseManager,
                    ralneRoLicenseManager,
                    "net.customware.confluence.plugin.composition");
            sendTracking(LICENSE_REMOVED);
        }
    }

    /**
     * Evaluation is tested first, so a licence that is both evaluation and verified is reported as
     * evaluation; one that is neither falls through to the "others" event.
     */
    private String getLicenseStartedByType()
    {
        if (licenseChecker.isEvaluation())
        {
            return LICENSE_EVALUATION_STARTED;
        }

        if (licenseChecker.isVerified())
        {
            return LICENSE_COMMERCIAL_STARTED;
        }

        return LICENSE_OTHERS_STARTED;
    }

    private void sendIdentification()
    {
        // The enabled and dev-mode checks run on the calling thread, while the payload, including
        // the add-on availability map, is built later on the executor thread when the task runs.
        if (analyticsService.isAnalyticsEnabled("net.customware.confluence.plugin.composition")
                && !ConfluenceSystemProperties.isDevMode())
        {
            // The callable returns null only to satisfy Callable<Void>; the Future returned by
            // submit is not kept.
            Callable<Void> analyticsAction = threadLocalDelegateExecutorFactory.createCallable(() -> {
                analyticsService.sendIdentification(confluenceDataEventService.getIdentificationData(licenseChecker.getAddonAvailabilityForAnalytics()),
                                                    new CompositionWhispererData());
                return null;
            });
            executor.submit(analyticsAction);
        }
    }

    private void sendTracking(final String eventType)
    {
        if (analyticsService.isAnalyticsEnabled("net.customware.confluence.plugin.composition")
                && !ConfluenceSystemProperties.isDevMode())
        {
            Callable<Void> analyticsAction = threadLocalDelegateExecutorFactory.createCallable(() -> {
                // Unlike sendIdentification, the payload here is the plug-in event data from
                // compositionEventData, passed through getIdentificationData, rather than the
                // add-on availability map.
                analyticsService.sendTracking(eventType,
                                              confluenceDataEventService.getIdentificationData(compositionEventData.build()),
                                              new CompositionWhispererData());
                return null;
            });
            executor.submit(analyticsAction);
        }
    }
}
