package com.amplitude

import com.google.gson.annotations.SerializedName

/**
 * Class for IncrementalData. Contains details about the [Position] information in a mutation.
 * @param positions [Position] information in a mutation.
 */
private class IncrementalData(
    positions: ArrayList<Position>,
) {
    /**
     * The source is fixed to TouchMove, so this payload only describes touch-move positions.
     */
    @SerializedName("source")
    private val source: Int = IncrementalSource.TouchMove.value()

    @SerializedName("positions")
    private val positions: List<Position> = positions
}
