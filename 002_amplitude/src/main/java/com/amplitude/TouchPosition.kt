package com.amplitude

import com.google.gson.annotations.SerializedName

/**
 * One buffered touch-move position; timeOffset is the time since the gesture's down event, in ms.
 */
internal data class TouchPosition(
    @SerializedName("x") val x: Int,
    @SerializedName("y") val y: Int,
    @SerializedName("id") val id: Int,
    @SerializedName("timeOffset") val timeOffset: Long,
)
