/*
 * Holds one pointer event for Gson serialization, with each field written under the name in its
 * SerializedName annotation.
 */
package com.amplitude

import com.google.gson.annotations.SerializedName

class PointerInteractionEvent(
    @SerializedName("id") private val id: Int,
    @SerializedName("type") private val type: Int,
    @SerializedName("x") private val x: Int,
    @SerializedName("y") private val y: Int
) {
    /**
     * Always the mouse interaction code, whatever the constructor arguments are.
     */
    @SerializedName("source")
    private val source: Int = InteractionType.MouseInteraction.code()

    @SerializedName("pointerType")
    private val pointerType: Int = PointerType.Touch.code()

    companion object
}
