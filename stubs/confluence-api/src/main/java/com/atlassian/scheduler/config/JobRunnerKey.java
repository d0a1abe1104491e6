/* Stand-in for the wiki server's API (not available here): name of a job runner. */
package com.atlassian.scheduler.config;

public class JobRunnerKey {
    private final String key;

    private JobRunnerKey(String key) {
        this.key = key;
    }

    public static JobRunnerKey of(String key) {
        return new JobRunnerKey(key);
    }

    @Override
    public String toString() {
        return key;
    }
}
