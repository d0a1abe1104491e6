/*
 * Gates a daily analytics send behind a stored epoch day. sendAnalytics runs under a lock, checks
 * shouldExecuteJob against the cached day, sends an identification and a tracking event, then
 * moves the due day to tomorrow. The due day lives in an in-memory field that is filled from
 * global plugin settings on first read, and every bump writes both copies.
 */
package com.ralnero.analytics.confluence.cron;

import com.atlassian.sal.api.pluginsettings.PluginSettings;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.ralnero.analytics.confluence.AnalyticsService;
import com.ralnero.analytics.confluence.ConfluenceDataEventService;

import java.time.LocalDate;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Sends system information analytics at most once per day, tracking the next
 * execution day (as an epoch day) locally and in plugin settings.
 */
public class AnalyticsQueueServiceImpl implements AnalyticsQueueService {

    private static final String SYSTEM_INFO = "confluence.system.info";

    /**
     * Settings key holding the next due epoch day as a decimal string.
     */
    private static final String SR_ANALYTICS_LAST_EXECUTED_EPOCH_DAY = "SRAnalyticsLastExecutedDate";


    private final AnalyticsService analyticsService;

    private final PluginSettingsFactory pluginSettingsFactory;

    private final ConfluenceDataEventService confluenceDataEventService;

    private PluginSettings pluginSettings;

    private ReentrantLock lock;

    private String localExecutionDate;

    @Autowired
    public AnalyticsQueueServiceImpl(AnalyticsService analyticsService, PluginSettingsFactory pluginSettingsFactory,
                                     ConfluenceDataEventService confluenceDataEventService) {
        this.analyticsService = analyticsService;
        this.pluginSettingsFactory = pluginSettingsFactory;
        this.confluenceDataEventService = confluenceDataEventService;
    }


    @Override
    public boolean sendAnalytics() throws InterruptedException {

        // Waits only one microsecond, so a run that overlaps another send returns false at once
        // instead of queueing behind it.
        if (getLock().tryLock(1, TimeUnit.MICROSECONDS)) {
            try {
                if (shouldExecuteJob()) {
                    analyticsService.sendIdentification(confluenceDataEventService.getCronJobData(), new CronData());
                    analyticsService.sendTracking(SYSTEM_INFO, confluenceDataEventService.getCronJobData(), new CronData());
                    // Reached only after both sends return; if either throws, the finally still
                    // unlocks and the day stays unchanged, so the next run tries again.
                    bumpExecutionDateByOneDay();
                    return true;
                }
            } finally {
                getLock().unlock();
            }
        }
        return false;
    }

    @Override
    public String getLocalExecutionDate() {
        // An empty or unset cache falls through to the persisted value, which is then kept for
        // later calls.
        if (StringUtils.isEmpty(localExecutionDate)) {
            localExecutionDate = getPersistentExecutionDate();
        }
        return localExecutionDate;
    }

    @Override
    public String getPersistentExecutionDate() {
        String currentDateStr = getCurrentEpochDayStr();
        String persistentExecutionDateStr = currentDateStr;
        Object executionDateObj = getPluginSettings().get(SR_ANALYTICS_LAST_EXECUTED_EPOCH_DAY);
        // A missing setting is seeded with today and today is returned, so a fresh install is due
        // at once; a non-String value is ignored and today is returned without writing.
        if (executionDateObj == null) {
            setPersistentExecutionDate(currentDateStr);
        } else if (executionDateObj instanceof String) {
            persistentExecutionDateStr = (String) executionDateObj;
        }
        return persistentExecutionDateStr;
    }

    @Override
    public void bumpExecutionDateByOneDay() {
        // Counts from the current day, not the stored day: stored 20000 with today 20003 sends and
        // sets 20004, so missed days are not made up.
        String nextDayDateStr = getNextDayEpochDayStr();
        setLocalExecutionDate(nextDayDateStr);
        setPersistentExecutionDate(nextDayDateStr);
    }

    @Override
    public void setLocalExecutionDate(String date) {
        localExecutionDate = date;
    }

    @Override
    public void setPersistentExecutionDate(String date) {
        getPluginSettings().put(SR_ANALYTICS_LAST_EXECUTED_EPOCH_DAY, date);
    }

    @Override
    public boolean shouldExecuteJob() {
        // Due once today's epoch day has reached the cached day, e.g. cached 20001 is due on day
        // 20001 and every later day.
        return LocalDate.now().toEpochDay() >= Long.parseLong(getLocalExecutionDate());
    }


    private PluginSettings getPluginSettings() {
        if (pluginSettings == null) {
            pluginSettings = pluginSettingsFactory.createGlobalSettings();
        }
        return pluginSettings;
    }

    private ReentrantLock getLock() {
        if (lock == null) {
            lock = new ReentrantLock();
        }
        return lock;
    }

    private String getCurrentEpochDayStr() {
        return String.valueOf(LocalDate.now().toEpochDay());
    }

    private String getNextDayEpochDayStr() {
        return String.valueOf(LocalDate.now().plusDays(1).toEpochDay());
    }
}
