/*
 * Builds a lookup table once, at class load, from InteractionType ordinal to the case number that
 * switch uses. This keeps the switch independent of the enum's declaration order and of its value
 * codes.
 */
package com.amplitude;

/**
 * Case numbers of the switch in FlutterSnapshotConverter.convert, by InteractionType ordinal.
 * Slots left at 0 take the default branch there.
 */
public abstract class FlutterSnapshotConverterMappings {
    public static final int[] interactionTypeCases;

    static {
        // The array is sized from values(), so every ordinal has a slot. Log and CustomElement are
        // never assigned and stay 0.
        int[] cases = new int[InteractionType.values().length];
        cases[InteractionType.Mutation.ordinal()] = 1;
        cases[InteractionType.Drag.ordinal()] = 2;
        cases[InteractionType.TouchMove.ordinal()] = 3;
        cases[InteractionType.MouseMove.ordinal()] = 4;
        cases[InteractionType.ViewportResize.ordinal()] = 5;
        cases[InteractionType.MediaInteraction.ordinal()] = 6;
        cases[InteractionType.MouseInteraction.ordinal()] = 7;
        cases[InteractionType.Input.ordinal()] = 8;
        // For example, Scroll has ordinal 3 and value 3 but maps to case 9.
        cases[InteractionType.Scroll.ordinal()] = 9;
        cases[InteractionType.CanvasMutation.ordinal()] = 10;
        cases[InteractionType.StyleDeclaration.ordinal()] = 11;
        cases[InteractionType.StyleSheetRule.ordinal()] = 12;
        cases[InteractionType.AdoptedStyleSheet.ordinal()] = 13;
        cases[InteractionType.Font.ordinal()] = 14;
        cases[InteractionType.Selection.ordinal()] = 15;
        // The field is published only after the table is filled.
        interactionTypeCases = cases;
    }
}
