/*
 * Maps ViewKind ordinals to switch cases: ordinal 0 to 1, 3 to 2, 1 to 3 and 2 to 4, giving each
 * of four ordinals its own case.
 */
package com.amplitude;

public abstract class ViewKindSwitchMap {
    public static final int[] $SwitchMap$com$amplitude$ViewKind;

    static {
        // Indices are the ordinals of the ViewKind constants.
        int[] map = new int[ViewKind.values().length];
        try {
            // Any ordinal above 3 keeps 0, the default branch.
            map[0] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            map[3] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            map[1] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            map[2] = 4;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$com$amplitude$ViewKind = map;
    }
}
