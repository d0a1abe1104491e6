/*
 * Gson writes the four constructor values under the keys id, type, x and y, plus two fields fixed
 * at construction.
 */
package com.amplitude

import com.google.gson.annotations.SerializedName

/** A touch/pointer interaction as a rrweb incremental IncrementalSnapshot payload. */
class PointerEventData(
    @SerializedName("id") private val eventId: Int,
    @SerializedName("type") private val eventType: Int,
    @SerializedName("x") private val pointerX: Int,
    @SerializedName("y") private val pointerY: Int,
) {
    /**
     * Both are set from enum accessors, so every instance shares the same source and pointerType.
     */
    @SerializedName("source") private val source: Int = IncrementalSource.MouseInteraction.b()
    @SerializedName("pointerType") private val pointerType: Int = PointerType.Touch.a()

    companion object
}
