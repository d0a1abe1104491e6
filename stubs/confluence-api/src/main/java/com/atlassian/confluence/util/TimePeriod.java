/* Stand-in for the wiki server's API (not available here): a length of time. */
package com.atlassian.confluence.util;

import java.util.concurrent.TimeUnit;

public class TimePeriod {
    private final long amount;
    private final TimeUnit unit;

    public TimePeriod(long amount, TimeUnit unit) {
        this.amount = amount;
        this.unit = unit;
    }
}
