/*
 * Walks coordinators one call at a time, adding their positions to shared offsets until it reaches
 * a coordinator that owns a graphics layer. That layer is recorded under the current parent layer,
 * together with the offset gathered since the previous layer. The layer then becomes the new
 * parent and the offsets restart at zero. All state lives in refs and identity maps owned by the
 * caller, so calls must follow the walk order.
 */
package com.amplitude

import com.amplitude.android.sessionreplay.compose.instrumentation.SessionReplayCoordinatorAccessor
import com.amplitude.android.sessionreplay.compose.instrumentation.SessionReplayGraphicsLayerAccessor

import java.util.IdentityHashMap

import kotlin.jvm.internal.Ref

internal class LayerVisitor(
    private val offsetX: Ref.IntRef,
    private val offsetY: Ref.IntRef,
    private val lastTimes: IdentityHashMap<SessionReplayGraphicsLayerAccessor, Long>,
    private val currentLayer: Ref.ObjectRef<SessionReplayGraphicsLayerAccessor>,
    private val wrappers: IdentityHashMap<SessionReplayCoordinatorAccessor, ComposeLayerRef?>,
    private val layerEvents: IdentityHashMap<SessionReplayGraphicsLayerAccessor, MutableList<OwnedLayerRecord>>
) : Function1<SessionReplayCoordinatorAccessor, Unit> {
    override fun invoke(coordinator: SessionReplayCoordinatorAccessor) {
        offsetX.element += coordinator.sessionReplayGetPositionX()
        offsetY.element += coordinator.sessionReplayGetPositionY()
        // A cached null marks a coordinator with no layer; containsKey stops such coordinators
        // from being probed again.
        val ref = if (wrappers.containsKey(coordinator)) {
            wrappers[coordinator]
        } else {
            val ownedLayer = coordinator.sessionReplayOwnedLayer
            val graphicsLayer = ownedLayer?.sessionReplayGetGraphicsLayer()
            val r = if (ownedLayer != null) {
                if (graphicsLayer != null) ComposeLayerRef(ownedLayer, graphicsLayer) else null
            } else {
                null
            }
            wrappers[coordinator] = r
            r
        }
        if (ref != null) {
            val ownedLayer = ref.ownedLayer
            val graphicsLayer = ref.graphicsLayer
            val record = OwnedLayerRecord(
                ownedLayer = ownedLayer,
                graphicsLayer = graphicsLayer,
                offsetX = offsetX.element,
                offsetY = offsetY.element,
                lastTime = lastTimes[graphicsLayer] ?: 0L,
            )
            val cl = currentLayer.element
            // Records are grouped by the enclosing layer; getOrPut creates that layer's list on
            // first use.
            val events = layerEvents.getOrPut(cl) { mutableListOf() }
            events.add(record)
            currentLayer.element = ref.graphicsLayer
            // Example: positions 5 and 7 before a layer give it offset 12, and the next layer
            // starts counting again from 0.
            offsetX.element = 0
            offsetY.element = 0
        }
    }

}
