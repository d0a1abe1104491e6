package com.amplitude.android.sessionreplay.compose.instrumentation

import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection

/**
 * Interface for hooking into GraphicsLayer.record() calls.
 */
public interface GraphicsLayerRecordHook {
    /**
     * Called when GraphicsLayer.record() is invoked.
     *
     * @param layer The accessor providing access to the underlying GraphicsLayer
     * @param density The density for unit conversions
     * @param layoutDirection The layout direction (LTR/RTL)
     * @param size The size of the layer
     * @param block The record block that will draw into the recording canvas.
     */
    public fun record(
        layer: SessionReplayGraphicsLayerAccessor,
        density: Density,
        layoutDirection: LayoutDirection,
        size: Long,
        block: Function1<*, *>,
    )
}
