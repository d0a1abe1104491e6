/*
 * Maps MaskLevel ordinals to switch case numbers: LIGHT 1, MEDIUM 2, CONSERVATIVE 3, while any
 * other constant stays 0.
 */
package com.amplitude;

import com.amplitude.android.sessionreplay.config.MaskLevel;

public abstract class MaskLevelOrdinalMap {
    public static final int[] $SwitchMap$com$amplitude$android$sessionreplay$config$MaskLevel;

    static {
        int[] map = new int[MaskLevel.values().length];
        // Each assignment is guarded so a constant absent at runtime leaves its slot at 0 rather
        // than breaking class loading.
        try {
            map[MaskLevel.LIGHT.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            map[MaskLevel.MEDIUM.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            map[MaskLevel.CONSERVATIVE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$com$amplitude$android$sessionreplay$config$MaskLevel = map;
    }
}
