package com.amplitude

import com.amplitude.android.sessionreplay.compose.instrumentation.SessionReplayGraphicsLayerAccessor
import kotlin.jvm.internal.Ref

/**
 * Folds the values reported for [accessor] into [hashRef] as `31 * hash + value`.
 * Values reported for any other layer are ignored.
 */
internal class LayerHashAccumulator(
    private val accessor: SessionReplayGraphicsLayerAccessor,
    private val hashRef: Ref.LongRef,
) : (SessionReplayGraphicsLayerAccessor, Int) -> Unit {
    override fun invoke(
        layer: SessionReplayGraphicsLayerAccessor,
        element: Int,
    ) {
        // Identity check, so only this exact instance counts. Example: from 0, values 2 then 3
        // give 2, then 2*31+3=65; overflow wraps silently.
        if (layer === accessor) {
            hashRef.element = hashRef.element * 31L + element.toLong()
        }
    }
}
