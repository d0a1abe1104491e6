/*
 * Folds the values reported for one tracked layer into a long hash that the caller shares, so the
 * caller reads hashRef once the callbacks are done.
 */
package com.amplitude

import com.amplitude.android.sessionreplay.compose.instrumentation.SessionReplayGraphicsLayerAccessor
import kotlin.jvm.internal.Ref

internal class GraphicsLayerHashAccumulator(
    private val accessor: SessionReplayGraphicsLayerAccessor,
    private val hashRef: Ref.LongRef
) : (SessionReplayGraphicsLayerAccessor, Int) -> Unit {
    override fun invoke(layer: SessionReplayGraphicsLayerAccessor, value: Int) {
        // Only values reported for the tracked layer contribute to the hash.
        if (layer === accessor) {
            // Starting from 0, the values 2 then 5 give 2 and then 67, and long overflow wraps
            // silently.
            hashRef.element = hashRef.element * 31L + value
        }
    }
}
