/*
 * Gson-serializable touch payload with a fixed source of TouchMove's value and the given
 * positions, under the keys source and positions.
 */
package com.amplitude

import com.google.gson.annotations.SerializedName

internal class TouchPayload(
    positions: ArrayList<TouchPosition>,
) {
    @SerializedName("source")
    private val source: Int = InteractionType.TouchMove.value

    @SerializedName("positions")
    private val positions: List<TouchPosition> = positions
}
