/*
 * Per-key tally that starts at one with a zero timestamp.
 */
package com.amplitude;

public final class LogEntry {
    public final String key;
    public int count = 1;
    public long lastTimestamp = 0;

    public LogEntry(String key) {
        this.key = key;
    }
}
