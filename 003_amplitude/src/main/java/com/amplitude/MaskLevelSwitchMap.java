/*
 * Maps each MaskLevel ordinal to a fixed case number: 1 for LIGHT, 2 for MEDIUM, 3 for
 * CONSERVATIVE.
 */
package com.amplitude;

import com.amplitude.android.sessionreplay.config.MaskLevel;

public abstract class MaskLevelSwitchMap {
    public static final int[] WhenMappings;

    static {
        // Unlisted levels keep 0; a missing constant's NoSuchFieldError is ignored so loading
        // continues.
        int[] mapping = new int[MaskLevel.values().length];
        try {
            mapping[MaskLevel.LIGHT.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[MaskLevel.MEDIUM.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[MaskLevel.CONSERVATIVE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        WhenMappings = mapping;
    }
}
