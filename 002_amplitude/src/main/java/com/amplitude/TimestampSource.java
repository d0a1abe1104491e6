/*
 * Interface with one method that returns a long timestamp.
 */
package com.amplitude;

public interface TimestampSource {
    long getTimestamp();
}
