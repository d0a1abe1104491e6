/* Stand-in for the wiki server's API (not available here): counts finished steps of a long task. */
package com.atlassian.core.util;

public class ProgressWrapper {
    private final ProgressMeter meter;
    private final int total;
    private int count;
    private String status;

    public ProgressWrapper(ProgressMeter meter, int total) {
        this.meter = meter;
        this.total = total;
    }

    public synchronized void incrementCounter() {
        // The meter is never updated in this stub, unlike the real wrapper, which passes progress
        // on to it.
        count++;
    }

    public synchronized void setStatus(String status) {
        this.status = status;
    }
}
