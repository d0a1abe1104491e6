/* Stand-in for the wiki server's API (not available here): one run of a job. */
package com.atlassian.scheduler;

import com.atlassian.scheduler.config.JobConfig;

public interface JobRunnerRequest {
    JobConfig getJobConfig();
}
