/*
 * Codes are sent as value, and byValue turns a received code back into its constant.
 */
package com.amplitude

/**
 * Source of an incremental snapshot event, numbered as the replay player reads them.
 */
enum class InteractionType(val value: Int) {
    /**
     * Here the values equal the ordinals, but lookups key on value alone.
     */
    Mutation(0),
    MouseMove(1),
    MouseInteraction(2),
    Scroll(3),
    ViewportResize(4),
    Input(5),
    TouchMove(6),
    MediaInteraction(7),
    StyleSheetRule(8),
    CanvasMutation(9),
    Font(10),
    Log(11),
    Drag(12),
    StyleDeclaration(13),
    Selection(14),
    AdoptedStyleSheet(15),
    CustomElement(16);

    fun code(): Int = value

    companion object {
        /**
         * Built once from entries. An unknown code looks up as null.
         */
        private val byValue: Map<Int, InteractionType> = entries.associateBy { it.value }

        @JvmStatic
        fun byValue(): Map<Int, InteractionType> = byValue
    }
}
