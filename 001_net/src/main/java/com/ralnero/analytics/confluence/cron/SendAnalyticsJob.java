/*
 * Runs the scheduled send. It derives the plugin key from the job runner key and skips work when
 * analytics is off for that plugin or Confluence runs in dev mode. Otherwise it asks the queue
 * service to send and maps the outcome to a scheduler response.
 */
package com.ralnero.analytics.confluence.cron;

import com.atlassian.confluence.core.ConfluenceSystemProperties;
import com.atlassian.scheduler.JobRunner;
import com.atlassian.scheduler.JobRunnerRequest;
import com.atlassian.scheduler.JobRunnerResponse;
import com.ralnero.analytics.confluence.AnalyticsService;

import javax.annotation.Nullable;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

public class SendAnalyticsJob implements JobRunner {

    private static final String SUCCESS_MESSAGE = "[SEGMENT ANALYTICS] Successfully sent system info log.";

    private static final String ABORTED_MESSAGE = "[SEGMENT ANALYTICS] Skipped sending system info log.";

    private static final String ANALYTICS_DISABLED_MESSAGE = "[SEGMENT ANALYTICS] Analytics disabled or developer mode.";

    private static final String SEPARATOR = ":";

    private final AnalyticsQueueService analyticsQueueService;

    private final AnalyticsService analyticsService;


    @Autowired
    public SendAnalyticsJob(AnalyticsQueueService analyticsQueueService, AnalyticsService analyticsService) {
        this.analyticsQueueService = analyticsQueueService;
        this.analyticsService = analyticsService;
    }

    @Override
    @Nullable
    public JobRunnerResponse runJob(JobRunnerRequest request) {
        // Keeps the text before the first colon, e.g. runner key "com.x.plugin:send" gives
        // "com.x.plugin"; a key without a colon is used whole.
        String pluginKey = StringUtils.substringBefore(request.getJobConfig().getJobRunnerKey().toString(), SEPARATOR);
        if (analyticsService.isAnalyticsEnabled(pluginKey) && !ConfluenceSystemProperties.isDevMode()) {
            try {
                if (analyticsQueueService.sendAnalytics()) {
                    return JobRunnerResponse.success(SUCCESS_MESSAGE);
                }
                // False means the day is not yet due or another send held the lock, so the run is
                // reported as aborted rather than failed.
                return JobRunnerResponse.aborted(ABORTED_MESSAGE);
            } catch (InterruptedException e) {
                return JobRunnerResponse.aborted(ABORTED_MESSAGE);
            }
        } else {
            return JobRunnerResponse.aborted(ANALYTICS_DISABLED_MESSAGE);
        }
    }
}
