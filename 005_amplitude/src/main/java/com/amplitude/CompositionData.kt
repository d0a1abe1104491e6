/*
 * A data holder for one composed node: its name, size, density, layout direction, offset, child
 * nodes, alpha and masking flag.
 */
package com.amplitude

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection

internal data class CompositionData(
    val nodeName: String,
    val width: Int,
    val height: Int,
    val density: Density,
    val layoutDirection: LayoutDirection,
    val offset: Offset,
    val nodes: ArrayList<*>,
    val contentAlpha: Float,
    val isNodeMasked: Boolean,
)
