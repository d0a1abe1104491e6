package com.amplitude

import com.amplitude.android.sessionreplay.compose.instrumentation.SessionReplayCoordinatorAccessor
import com.amplitude.android.sessionreplay.compose.instrumentation.SessionReplayGraphicsLayerAccessor
import kotlin.jvm.internal.Ref

/**
 * Visitor for coordinators: when a coordinator owns a layer with a graphics layer,
 * stores that graphics layer in [layerRef] and sets [visibleFlag].
 */
internal class LayerCaptureAction(
    private val layerRef: Ref.ObjectRef<SessionReplayGraphicsLayerAccessor?>,
    private val visibleFlag: Ref.BooleanRef,
) : (SessionReplayCoordinatorAccessor) -> Unit {
    override fun invoke(coordinator: SessionReplayCoordinatorAccessor) {
        val graphicsLayer = coordinator.sessionReplayOwnedLayer?.sessionReplayGetGraphicsLayer()
        // Coordinators without a graphics layer leave both refs untouched. When several have one,
        // the last visited wins; the flag is never reset here.
        if (graphicsLayer != null) {
            layerRef.element = graphicsLayer
            visibleFlag.element = true
        }
    }
}
