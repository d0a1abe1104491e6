/*
 * Holds one mutable static int counter, which is zero until assigned.
 */
package com.amplitude;

public abstract class ReplayStorageKeys {
    public static int unsentCount;

    static {
        String unsentKey = "[Amplitude]" + "_replay_unsent";
    }
}
