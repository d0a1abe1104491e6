/* Stand-in for the wiki server's API (not available here): how a job run ended. */
package com.atlassian.scheduler.status;

public enum RunOutcome {
    SUCCESS, ABORTED
}
