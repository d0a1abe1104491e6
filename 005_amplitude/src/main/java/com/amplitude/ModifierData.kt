package com.amplitude

import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.layout.ModifierInfo
import androidx.compose.ui.platform.InspectableValue

/**
 * Stores details about a modifier of a composable.
 *
 * @property info The [ModifierInfo] containing metadata about the modifier.
 * @property hashCode A hash code identifying the modifier.
 * @property inspectableValue The modifier's [InspectableValue], if any.
 * @property graphicsLayerScope The [GraphicsLayerScope] for the modifier, if applicable.
 */
internal data class ModifierData(
    val info: ModifierInfo,
    val hashCode: Int,
    val inspectableValue: InspectableValue?,
    val graphicsLayerScope: GraphicsLayerScope? = null,
)
