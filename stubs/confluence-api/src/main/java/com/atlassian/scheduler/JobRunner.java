/* Stand-in for the wiki server's API (not available here): a job the scheduler runs. */
package com.atlassian.scheduler;

public interface JobRunner {
    JobRunnerResponse runJob(JobRunnerRequest request);
}
