package com.amplitude

import android.graphics.Picture

/**
 * Holder for a recorded [android.graphics.Picture].
 */
internal class PictureHolder(
    val picture: Picture,
)
