/*
 * Visits layout coordinators one at a time and sums their positions into shared offsets. When a
 * coordinator owns a graphics layer, it records a CompositeRecord for that layer under the
 * currently open parent layer. The caller owns the refs and maps, so state carries across calls.
 * Each recorded layer becomes the new parent, and the offsets restart from zero.
 */
package com.amplitude

import com.amplitude.android.sessionreplay.compose.instrumentation.SessionReplayCoordinatorAccessor
import com.amplitude.android.sessionreplay.compose.instrumentation.SessionReplayGraphicsLayerAccessor
import java.util.IdentityHashMap
import kotlin.jvm.internal.Ref.IntRef
import kotlin.jvm.internal.Ref.ObjectRef

internal class LayerVisitor(
    private val offsetX: IntRef,
    private val offsetY: IntRef,
    private val layerIds: IdentityHashMap<SessionReplayGraphicsLayerAccessor, Long>,
    private val currentLayer: ObjectRef<SessionReplayGraphicsLayerAccessor?>,
    private val ownedLayers: IdentityHashMap<SessionReplayCoordinatorAccessor, LayerPair?>,
    mapper: LayerTreeBuilder,
    private val commandsByLayer: IdentityHashMap<SessionReplayGraphicsLayerAccessor?, MutableList<LayerEntry>>,
) : (SessionReplayCoordinatorAccessor) -> Unit {
    override fun invoke(coordinator: SessionReplayCoordinatorAccessor) {
        // Offsets accumulate over coordinators that have no layer. For example, positions 10 and 5
        // followed by a layer coordinator at 3 record x = 18.
        offsetX.element += coordinator.sessionReplayGetPositionX()
        offsetY.element += coordinator.sessionReplayGetPositionY()
        val layerPair =
            if (ownedLayers.containsKey(coordinator)) {
                ownedLayers[coordinator]
            } else {
                val ownedLayer = coordinator.sessionReplayOwnedLayer
                val graphicsLayer = ownedLayer?.sessionReplayGetGraphicsLayer()
                val pair =
                    if (ownedLayer != null && graphicsLayer != null) {
                        LayerPair(ownedLayer, graphicsLayer)
                    } else {
                        null
                    }
                ownedLayers[coordinator] = pair
                pair
            }
        if (layerPair != null) {
            // privacyHash defaults to 0 when the graphics layer has no entry in layerIds.
            val command =
                CompositeRecord(
                    ownedLayer = layerPair.ownedLayer,
                    graphicsLayer = layerPair.graphicsLayer,
                    x = offsetX.element,
                    y = offsetY.element,
                    privacyHash = layerIds[layerPair.graphicsLayer] ?: 0L,
                )
            val parent = currentLayer.element
            // The null key holds records made before any layer was opened.
            commandsByLayer.getOrPut(parent) { mutableListOf() }.add(command)
            currentLayer.element = layerPair.graphicsLayer
            // Later positions become relative to this layer's origin.
            offsetX.element = 0
            offsetY.element = 0
        }
    }
}
