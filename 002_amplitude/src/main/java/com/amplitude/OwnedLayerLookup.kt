/*
 * For each coordinator passed in, stores the graphics layer of its owned layer in refs that the
 * caller created, and the caller reads the found layer and the flag afterwards.
 */
package com.amplitude

import com.amplitude.android.sessionreplay.compose.instrumentation.SessionReplayCoordinatorAccessor
import com.amplitude.android.sessionreplay.compose.instrumentation.SessionReplayGraphicsLayerAccessor
import kotlin.jvm.internal.Ref

internal class OwnedLayerLookup(
    private val layerRef: Ref.ObjectRef<SessionReplayGraphicsLayerAccessor?>,
    private val foundFlag: Ref.BooleanRef
) : (SessionReplayCoordinatorAccessor) -> Unit {
    override fun invoke(accessor: SessionReplayCoordinatorAccessor) {
        val ownedLayer = accessor.sessionReplayOwnedLayer
        val graphicsLayer = ownedLayer?.sessionReplayGetGraphicsLayer()
        // A missing layer leaves both refs untouched, so an earlier find is kept, while a later
        // non-null layer overwrites it.
        if (graphicsLayer != null) {
            layerRef.element = graphicsLayer
            foundFlag.element = true
        }
    }
}
