/* Stand-in for the wiki server's API (not available here): configuration of a scheduled job. */
package com.atlassian.scheduler.config;

public class JobConfig {
    private final JobRunnerKey jobRunnerKey;

    private JobConfig(JobRunnerKey jobRunnerKey) {
        this.jobRunnerKey = jobRunnerKey;
    }

    public static JobConfig forJobRunnerKey(JobRunnerKey jobRunnerKey) {
        return new JobConfig(jobRunnerKey);
    }

    public JobRunnerKey getJobRunnerKey() {
        return jobRunnerKey;
    }
}
