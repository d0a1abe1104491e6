/*
 * Orders log entries newest first: the arguments are swapped, so a larger lastTimestamp sorts
 * earlier.
 */
package com.amplitude;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class LogEntryComparator implements Comparator {
    @Override
    public final int compare(Object obj, Object obj2) {
        return ComparisonsKt.compareValues(((LogEntry) obj2).lastTimestamp, ((LogEntry) obj).lastTimestamp);
    }
}
