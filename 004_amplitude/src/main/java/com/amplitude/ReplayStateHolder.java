/*
 * Holds a shared volatile replay-enabled flag, false until set, plus one instance.
 */
package com.amplitude;

public final class ReplayStateHolder {
    public static volatile boolean replayEnabled;
    public static final ReplayStateHolder INSTANCE = new ReplayStateHolder();
}
