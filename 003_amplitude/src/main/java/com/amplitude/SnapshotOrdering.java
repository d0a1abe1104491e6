/*
 * Passes the arguments to compareValues in swapped order, so later timestamps sort first;
 * timestamps 5 and 9 order as 9, 5.
 */
package com.amplitude;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

/**
 * Orders entries by descending timestamp.
 */
public final class SnapshotOrdering implements Comparator {
    public int compare(Object first, Object second) {
        return ComparisonsKt.compareValues(((TimestampedEvent)second).timestamp, ((TimestampedEvent)first).timestamp);
    }
}
