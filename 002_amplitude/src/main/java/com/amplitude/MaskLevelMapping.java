/*
 * Lookup from MaskLevel ordinal to a case number: 1 for LIGHT, 2 for MEDIUM, 3 for CONSERVATIVE,
 * and 0 for any other level.
 */
package com.amplitude;

import com.amplitude.android.sessionreplay.config.MaskLevel;

public abstract class MaskLevelMapping {
    public static final int[] $SwitchMap$com$amplitude$android$sessionreplay$config$MaskLevel;

    static {
        int[] iArr = new int[MaskLevel.values().length];
        // Each store is guarded so a constant missing at runtime leaves its slot at zero instead
        // of failing class initialization.
        try {
            iArr[MaskLevel.LIGHT.ordinal()] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            iArr[MaskLevel.MEDIUM.ordinal()] = 2;
        } catch (NoSuchFieldError unused2) {
        }
        try {
            iArr[MaskLevel.CONSERVATIVE.ordinal()] = 3;
        } catch (NoSuchFieldError unused3) {
        }
        $SwitchMap$com$amplitude$android$sessionreplay$config$MaskLevel = iArr;
    }
}
