/*
 * Each call handles one coordinator during a walk: it adds that coordinator's position onto
 * offsets the caller shares, and looks up the coordinator's layer at most once. The shared Ref
 * objects let the caller read the running totals and the dirty flag after the walk.
 */
package com.amplitude

import com.amplitude.android.sessionreplay.compose.instrumentation.SessionReplayCoordinatorAccessor
import java.util.IdentityHashMap
import kotlin.jvm.internal.Ref

/**
 * Adds each coordinator's position to the offsets and caches its owned graphics layer;
 * when a layer exists, sets [dirty] and removes the layer from [ReplayLayerRegistry].
 */
internal class ComposeLayerCollector(
    private val offsetX: Ref.IntRef,
    private val offsetY: Ref.IntRef,
    private val layerCache: IdentityHashMap<SessionReplayCoordinatorAccessor, LayerPair?>,
    layerTreeBuilder: LayerTreeBuilder,
    private val dirty: Ref.BooleanRef,
) : (SessionReplayCoordinatorAccessor) -> Unit {
    /**
     * Offsets add up over every invoke, so after coordinators at x=10 and x=5 the shared offsetX
     * holds 15 more than it started with.
     */
    override fun invoke(coordinator: SessionReplayCoordinatorAccessor) {
        offsetX.element += coordinator.sessionReplayGetPositionX()
        offsetY.element += coordinator.sessionReplayGetPositionY()
        // contains is used instead of a null check on get, so a coordinator already cached as null
        // is not queried again.
        val layerRecord =
            if (layerCache.contains(coordinator)) {
                layerCache[coordinator]
            } else {
                val ownedLayer = coordinator.sessionReplayOwnedLayer
                val graphicsLayer = ownedLayer?.sessionReplayGetGraphicsLayer()
                // The entry stays null unless both the owned layer and its graphics layer exist.
                val valEntry = if (ownedLayer != null && graphicsLayer != null) LayerPair(ownedLayer, graphicsLayer) else null
                layerCache[coordinator] = valEntry
                valEntry
            }
        // A null record, whether cached or new, leaves the dirty flag unchanged.
        if (layerRecord != null) {
            val graphicsLayer = layerRecord.graphicsLayer
            dirty.element = true
            ReplayLayerRegistry.removeLayer(graphicsLayer)
        }
    }
}
