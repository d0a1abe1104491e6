/*
 * Gson payload that pairs a fixed touch-move source code with the recorded positions, serialized
 * under source and positions.
 */
package com.amplitude

import com.google.gson.annotations.SerializedName

internal class MouseInteractionData(
    positions: ArrayList<MousePosition>,
) {
    @SerializedName("source")
    private val source: Int = IncrementalSource.TouchMove.code()

    @SerializedName("positions")
    private val positions: List<MousePosition> =
        positions
}
