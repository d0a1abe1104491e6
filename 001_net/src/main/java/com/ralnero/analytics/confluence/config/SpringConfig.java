/*
 * Wires the plugin's scheduling pieces together: four host services are imported from the OSGi
 * registry as beans, the queue service and two job runners are built from them and from the
 * analytics beans in the context, and all three are published back to the registry. Both job
 * runners receive the same singleton queue service, so their date changes and the send lock act on
 * one shared state. The two runners are exported under the JobRunner interface and the queue
 * service under AnalyticsQueueService.
 */
package com.ralnero.analytics.confluence.config;

import com.atlassian.confluence.license.LicenseService;
import com.atlassian.confluence.status.service.SystemInformationService;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.plugins.osgi.javaconfig.ExportOptions;
import com.atlassian.plugins.osgi.javaconfig.OsgiServices;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.atlassian.scheduler.JobRunner;
import com.ralnero.analytics.confluence.AnalyticsService;
import com.ralnero.analytics.confluence.ConfluenceDataEventService;
import com.ralnero.analytics.confluence.cron.AnalyticsQueueService;
import com.ralnero.analytics.confluence.cron.AnalyticsQueueServiceImpl;
import com.ralnero.analytics.confluence.cron.ResetAnalyticsJob;
import com.ralnero.analytics.confluence.cron.SendAnalyticsJob;

import org.osgi.framework.ServiceRegistration;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class SpringConfig {

    @Bean
    public PluginSettingsFactory pluginSettingsFactory() {
        // Imports the host's settings factory; the queue service builds its global settings store
        // from it.
        return OsgiServices.importOsgiService(PluginSettingsFactory.class);
    }

    @Bean
    public SystemInformationService systemInformationService() {
        return OsgiServices.importOsgiService(SystemInformationService.class);
    }

    @Bean
    public LicenseService licenseService() {
        return OsgiServices.importOsgiService(LicenseService.class);
    }


    @Bean
    public PluginAccessor pluginAccessor() {
        return OsgiServices.importOsgiService(PluginAccessor.class);
    }

    /**
     * The queue service parameter is satisfied by type from the analyticsQueueServiceImpl bean
     * below.
     */
    @Bean
    public SendAnalyticsJob sendAnalyticsJob(AnalyticsQueueService analyticsQueueService,
                                             AnalyticsService analyticsService) {
        return new SendAnalyticsJob(analyticsQueueService, analyticsService);
    }

    @Bean
    public FactoryBean<ServiceRegistration> exportSendAnalyticsJob(SendAnalyticsJob sendAnalyticsJob) {
        // Publishes the runner to the OSGi registry typed only as JobRunner, so consumers see that
        // interface rather than the concrete class.
        return OsgiServices.exportOsgiService(sendAnalyticsJob, ExportOptions.as(JobRunner.class));
    }

    @Bean
    public ResetAnalyticsJob resetAnalyticsJob(AnalyticsQueueService analyticsQueueService) {
        return new ResetAnalyticsJob(analyticsQueueService);
    }

    @Bean
    public FactoryBean<ServiceRegistration> exportResetAnalyticsJob(ResetAnalyticsJob resetAnalyticsJob) {
        return OsgiServices.exportOsgiService(resetAnalyticsJob, ExportOptions.as(JobRunner.class));
    }

    /**
     * Built as the concrete type so it can be exported below while also being injected into both
     * jobs by its interface.
     */
    @Bean
    public AnalyticsQueueServiceImpl analyticsQueueServiceImpl(AnalyticsService analyticsService,
                                                               PluginSettingsFactory pluginSettingsFactory,
                                                               ConfluenceDataEventService confluenceDataEventService) {
        return new AnalyticsQueueServiceImpl(analyticsService, pluginSettingsFactory, confluenceDataEventService);
    }

    @Bean
    public FactoryBean<ServiceRegistration> exportAnalyticsQueueServiceImpl(AnalyticsQueueServiceImpl analyticsQueueServiceImpl) {
        return OsgiServices.exportOsgiService(analyticsQueueServiceImpl, ExportOptions.as(AnalyticsQueueService.class));
    }

}
