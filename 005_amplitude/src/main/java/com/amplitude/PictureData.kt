package com.amplitude

import android.graphics.Picture
import androidx.compose.ui.geometry.Offset

/**
 * A recorded [Picture] together with its offset.
 *
 * @property picture The recorded drawing commands.
 * @property offset The offset of the picture.
 */
internal data class PictureData(
    val picture: Picture,
    val offset: Offset,
)
