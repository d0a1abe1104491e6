/*
 * Walks coordinators one call at a time, summing their positions into shared offsets and removing
 * from the registry each owned graphics layer it finds. Offsets, cache and changed flag are refs
 * owned by the caller, so results accumulate across calls.
 */
package com.amplitude

import com.amplitude.android.sessionreplay.compose.instrumentation.SessionReplayCoordinatorAccessor

import java.util.IdentityHashMap

import kotlin.jvm.internal.Ref

internal class CoordinatorVisitor(
    private val offsetX: Ref.IntRef,
    private val offsetY: Ref.IntRef,
    private val layerCache: IdentityHashMap<SessionReplayCoordinatorAccessor, ComposeLayerRef?>,
    private val changed: Ref.BooleanRef
) : Function1<SessionReplayCoordinatorAccessor, Unit> {
    override fun invoke(coordinator: SessionReplayCoordinatorAccessor) {
        offsetX.element += coordinator.sessionReplayGetPositionX()
        offsetY.element += coordinator.sessionReplayGetPositionY()
        val ref = if (layerCache.containsKey(coordinator)) {
            layerCache[coordinator]
        } else {
            val ownedLayer = coordinator.sessionReplayOwnedLayer
            val graphicsLayer = ownedLayer?.sessionReplayGetGraphicsLayer()
            val r = if (ownedLayer != null) {
                if (graphicsLayer != null) ComposeLayerRef(ownedLayer, graphicsLayer) else null
            } else {
                null
            }
            // Null results are cached too. A hit is therefore decided by containsKey rather than a
            // null check, and a coordinator without a layer is probed only once.
            layerCache[coordinator] = r
            r
        }
        if (ref != null) {
            changed.element = true
            GraphicsLayerRegistry.removeLayer(ref.graphicsLayer)
        }
    }
}
