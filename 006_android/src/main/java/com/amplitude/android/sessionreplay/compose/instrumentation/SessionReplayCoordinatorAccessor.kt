package com.amplitude.android.sessionreplay.compose.instrumentation

import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.graphics.layer.GraphicsLayer
import androidx.compose.ui.layout.LayoutInfo

/**
 * Narrow interface over private fields of androidx.compose.ui.node.NodeCoordinator.
 */
interface SessionReplayCoordinatorAccessor {
    /** x position of this coordinator. */
    fun sessionReplayGetPositionX(): Int

    /** y position of this coordinator. */
    fun sessionReplayGetPositionY(): Int

    /**
     * Returns null when this coordinator wraps no inner coordinator.
     */
    fun sessionReplayGetWrapped(): SessionReplayCoordinatorAccessor?

    val sessionReplayOwnedLayer: SessionReplayOwnedLayerAccessor?

    fun sessionReplayGetLayoutInfo(): LayoutInfo?

    /** Invokes the original NodeCoordinator.draw instance method */
    fun sessionReplayDrawOriginal(
        canvas: Canvas,
        parentLayer: GraphicsLayer?,
    )
}
