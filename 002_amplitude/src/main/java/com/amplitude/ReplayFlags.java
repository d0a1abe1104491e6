/*
 * Holds one process-wide volatile flag, enabled, read and written without locking.
 */
package com.amplitude;

public final class ReplayFlags {
    public static final ReplayFlags INSTANCE = new ReplayFlags();
    public static volatile boolean enabled;
}
