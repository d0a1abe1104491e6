/*
 * Declares the daily send gate: sending analytics, and reading and writing the next due epoch day
 * both in memory and persistently.
 */
package com.ralnero.analytics.confluence.cron;

public interface AnalyticsQueueService {

    boolean sendAnalytics() throws InterruptedException;

    String getLocalExecutionDate();

    String getPersistentExecutionDate();

    void bumpExecutionDateByOneDay();

    void setLocalExecutionDate(String date);

    void setPersistentExecutionDate(String date);

    boolean shouldExecuteJob();

}
