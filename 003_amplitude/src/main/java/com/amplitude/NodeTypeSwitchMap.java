/*
 * Builds a table from each IncrementalSource ordinal to a case number from 1 to 15, in the order
 * listed, so switch code can branch on a fixed int for each constant instead of depending on the
 * enum's declaration order.
 */
package com.amplitude;

public abstract class NodeTypeSwitchMap {
    public static final int[] WhenMappings;

    static {
        // Sized by the enum's current constant count; any constant not assigned below keeps 0,
        // which matches none of the numbered cases.
        int[] mapping = new int[IncrementalSource.values().length];
        // Each assignment has its own try block, so a constant that is absent at run time raises
        // NoSuchFieldError and skips only its own entry while the rest still load.
        try {
            mapping[IncrementalSource.Mutation.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[IncrementalSource.Drag.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[IncrementalSource.TouchMove.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[IncrementalSource.MouseMove.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[IncrementalSource.ViewportResize.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[IncrementalSource.MediaInteraction.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[IncrementalSource.MouseInteraction.ordinal()] = 7;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[IncrementalSource.Input.ordinal()] = 8;
        } catch (NoSuchFieldError e) {
        }
        try {
            // For example, Scroll always maps to 9 whatever its ordinal is; an enum with 20
            // constants would give a 20-slot array in which 5 slots stay 0.
            mapping[IncrementalSource.Scroll.ordinal()] = 9;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[IncrementalSource.CanvasMutation.ordinal()] = 10;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[IncrementalSource.StyleDeclaration.ordinal()] = 11;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[IncrementalSource.StyleSheetRule.ordinal()] = 12;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[IncrementalSource.AdoptedStyleSheet.ordinal()] = 13;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[IncrementalSource.Font.ordinal()] = 14;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[IncrementalSource.Selection.ordinal()] = 15;
        } catch (NoSuchFieldError e) {
        }
        WhenMappings = mapping;
    }
}
