/*
 * Builds a lookup table from IncrementalSource ordinals to fixed case numbers 1 through 14, which
 * switch statements over the enum index by ordinal.
 */
package com.amplitude;

public abstract class EventTypeSwitchMap {
    public static final int[] $SwitchMap$com$amplitude$IncrementalSource;

    static {
        // Sized to the enum's runtime constant count so every ordinal is a valid index; any
        // ordinal left unassigned stays 0, which selects the default branch.
        int[] map = new int[IncrementalSource.values().length];
        try {
            // Each assignment sits in its own try so a constant missing at runtime, raising
            // NoSuchFieldError, leaves only its slot at 0 instead of failing class initialization.
            map[IncrementalSource.Mutation.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            // Example: Drag always maps to case 2 whatever its ordinal, so case numbers stay
            // stable if the enum constants are reordered.
            map[IncrementalSource.Drag.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            map[IncrementalSource.TouchMove.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            map[IncrementalSource.MouseMove.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            map[IncrementalSource.ViewportResize.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            map[IncrementalSource.MediaInteraction.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }
        try {
            map[IncrementalSource.MouseInteraction.ordinal()] = 7;
        } catch (NoSuchFieldError e) {
        }
        try {
            map[IncrementalSource.Input.ordinal()] = 8;
        } catch (NoSuchFieldError e) {
        }
        try {
            map[IncrementalSource.Scroll.ordinal()] = 9;
        } catch (NoSuchFieldError e) {
        }
        try {
            map[IncrementalSource.CanvasMutation.ordinal()] = 10;
        } catch (NoSuchFieldError e) {
        }
        try {
            map[IncrementalSource.StyleDeclaration.ordinal()] = 11;
        } catch (NoSuchFieldError e) {
        }
        try {
            map[IncrementalSource.StyleSheetRule.ordinal()] = 12;
        } catch (NoSuchFieldError e) {
        }
        try {
            map[IncrementalSource.Font.ordinal()] = 13;
        } catch (NoSuchFieldError e) {
        }
        try {
            map[IncrementalSource.Selection.ordinal()] = 14;
        } catch (NoSuchFieldError e) {
        }
        // Assigned once, after every slot is filled, as the last step of the static initializer.
        $SwitchMap$com$amplitude$IncrementalSource = map;
    }
}
