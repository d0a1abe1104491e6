/*
 * Declares an empty interface with no methods to implement.
 */
package com.amplitude;

public interface RecordingCallback {
}
