/*
 * Resets the daily gate so the next send is due today, by writing the current epoch day into both
 * the cached and the persisted due day.
 */
package com.ralnero.analytics.confluence.cron;

import com.atlassian.scheduler.JobRunner;
import com.atlassian.scheduler.JobRunnerRequest;
import com.atlassian.scheduler.JobRunnerResponse;

import java.time.LocalDate;

import javax.annotation.Nullable;

import org.springframework.beans.factory.annotation.Autowired;

public class ResetAnalyticsJob implements JobRunner {
    private final AnalyticsQueueService analyticsQueueService;

    @Autowired
    public ResetAnalyticsJob(AnalyticsQueueService analyticsQueueService) {
        this.analyticsQueueService = analyticsQueueService;
    }

    @Override
    @Nullable
    public JobRunnerResponse runJob(JobRunnerRequest request) {
        String currentEpochDay = String.valueOf(LocalDate.now().toEpochDay());

        // Setting the cache directly matters because getLocalExecutionDate only rereads settings
        // when the cache is empty; this step does not take the send lock.
        analyticsQueueService.setLocalExecutionDate(currentEpochDay);
        analyticsQueueService.setPersistentExecutionDate(currentEpochDay);
        return JobRunnerResponse.success("[SEGMENT ANALYTICS] Successfully reset epoch time.");
    }
}
