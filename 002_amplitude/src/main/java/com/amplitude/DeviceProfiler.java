/*
 * Keeps two fixed device tiers and an Android context, with a detection result computed lazily
 * from them.
 */
package com.amplitude;

import android.content.Context;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.text.Regex;

public final class DeviceProfiler {
    /**
     * Matches cpu followed by one or more digits, such as cpu0 or cpu12.
     */
    public static final Regex cpuPattern = new Regex("cpu[0-9]+");
    /**
     * 4294967296 bytes is 4 GiB; the high tier's 6442450944 is 6 GiB.
     */
    public static final DeviceTier mediumTier = new DeviceTier(4294967296L, 6, 2000);
    public static final DeviceTier highTier = new DeviceTier(6442450944L, 8, 2500);
    public final Context context;
    public final Lazy detectionResultLazy;

    public DeviceProfiler(Context context) {
        this.context = context;
        // The detection result is computed on first access and then reused.
        this.detectionResultLazy = LazyKt.lazy(new QualityLevelComputer(this));
    }
}
