/*
 * Builds a table that turns each IncrementalSource ordinal into a fixed case number from 1 to 14.
 * SnapshotConverter switches on these numbers, so its cases do not depend on enum order. Any
 * constant not listed here keeps the default value 0, which in that switch falls to the default
 * branch.
 */
package com.amplitude;

public abstract class IncrementalSourceSwitchMap {
    public static final int[] $SwitchMap$com$amplitude$IncrementalSource;

    static {
        // The table is sized from values(), so every ordinal indexes in range.
        int[] map = new int[IncrementalSource.values().length];
        try {
            // Each catch lets the table still build if one constant is missing at run time; that
            // slot simply stays 0.
            map[IncrementalSource.Mutation.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            map[IncrementalSource.Drag.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            map[IncrementalSource.TouchMove.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        try {
            map[IncrementalSource.MouseMove.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {}
        try {
            map[IncrementalSource.ViewportResize.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {}
        try {
            map[IncrementalSource.MediaInteraction.ordinal()] = 6;
        } catch (NoSuchFieldError ignored) {}
        try {
            map[IncrementalSource.MouseInteraction.ordinal()] = 7;
        } catch (NoSuchFieldError ignored) {}
        try {
            map[IncrementalSource.Input.ordinal()] = 8;
        } catch (NoSuchFieldError ignored) {}
        try {
            map[IncrementalSource.Scroll.ordinal()] = 9;
        } catch (NoSuchFieldError ignored) {}
        try {
            map[IncrementalSource.CanvasMutation.ordinal()] = 10;
        } catch (NoSuchFieldError ignored) {}
        try {
            map[IncrementalSource.StyleDeclaration.ordinal()] = 11;
        } catch (NoSuchFieldError ignored) {}
        try {
            map[IncrementalSource.StyleSheetRule.ordinal()] = 12;
        } catch (NoSuchFieldError ignored) {}
        try {
            map[IncrementalSource.Font.ordinal()] = 13;
        } catch (NoSuchFieldError ignored) {}
        try {
            map[IncrementalSource.Selection.ordinal()] = 14;
        } catch (NoSuchFieldError ignored) {}
        // The table is published only once it is fully filled.
        $SwitchMap$com$amplitude$IncrementalSource = map;
    }
}
