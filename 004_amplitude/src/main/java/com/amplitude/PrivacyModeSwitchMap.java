/*
 * Maps fixed PrivacyMode ordinals 3, 2 and 1 to switch cases 1, 2 and 3; ordinal 0 keeps 0, the
 * default branch.
 */
package com.amplitude;

public abstract class PrivacyModeSwitchMap {
    public static final int[] $SwitchMap$com$amplitude$PrivacyMode;

    static {
        // Indices are the ordinals of the PrivacyMode constants.
        int[] map = new int[PrivacyMode.values().length];
        try {
            // Example: the constant with ordinal 3 becomes case 1, and ordinal 1 becomes case 3.
            map[3] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            map[2] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            map[1] = 3;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$com$amplitude$PrivacyMode = map;
    }
}
