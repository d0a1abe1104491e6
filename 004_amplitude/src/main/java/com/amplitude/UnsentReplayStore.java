/*
 * Holds one mutable shared int state, zero until assigned; the static initializer builds a local
 * name string.
 */
package com.amplitude;

public abstract class UnsentReplayStore {
    public static int unsentReplayState;

    static {
        String storeName = "[Amplitude]" + "_replay_unsent";
    }
}
