/*
 * Tracks each graphics layer's latest segments or no-draw marker, and which layers depend on
 * which. setLayerSegments stores a layer's segments and replaces its dependency edges. It then
 * rebuilds the captured layers that transitively depend on it. removeLayer drops a layer along
 * with all its transitive dependents. All maps are weakly keyed, so entries vanish once an
 * accessor is collected.
 */
package com.amplitude

import com.amplitude.android.sessionreplay.compose.instrumentation.SessionReplayGraphicsLayerAccessor
import java.util.Collections
import java.util.WeakHashMap

/**
 * Registry that stores the latest graphics layer state keyed by layer accessors.
 */
internal object GraphicsLayerRegistry {
    /**
     * State per layer: CapturedRendering with a SegmentStore, or NoDrawFrame, each carrying a
     * fingerprint.
     */
    private val layerStates = WeakHashMap<SessionReplayGraphicsLayerAccessor, PrivacyFingerprinted>()
    /**
     * Store for layers lacking a CapturedRendering; it is reused when a layer draws again after a
     * no-draw frame.
     */
    private val pendingStates = WeakHashMap<SessionReplayGraphicsLayerAccessor, SegmentStore>()
    private val layerDependencies = WeakHashMap<SessionReplayGraphicsLayerAccessor, Set<SessionReplayGraphicsLayerAccessor>>()
    /**
     * Reverse of layerDependencies; setLayerDependencies keeps both in step.
     */
    private val layerDependents = WeakHashMap<SessionReplayGraphicsLayerAccessor, MutableSet<SessionReplayGraphicsLayerAccessor>>()

    /**
     * Collects transitive dependents of layer. Dependents already added are not descended again,
     * so cycles end. If C depends on B and B depends on A, then A yields {B, C}.
     */
    private fun collectDependents(
        destination: LinkedHashSet<SessionReplayGraphicsLayerAccessor>,
        layer: SessionReplayGraphicsLayerAccessor,
    ) {
        val dependents = layerDependents[layer] ?: emptySet()
        dependents.forEach { dependent ->
            if (destination.add(dependent)) {
                collectDependents(destination, dependent)
            }
        }
    }

    /**
     * Rebuilds each captured layer once, then its dependents. It keeps each segment's node or the
     * cached one and recreates captures at the store's scale.
     */
    private fun propagateUpdates(
        updated: LinkedHashSet<SessionReplayGraphicsLayerAccessor>,
        layers: Set<SessionReplayGraphicsLayerAccessor>,
    ) {
        layers.forEach { layer ->
            if (!updated.add(layer)) return@forEach
            val rendering = layerStates[layer]
            if (rendering is CapturedRendering) {
                val store = rendering.rendering
                store.segments = store.segments.map { segment ->
                    val nodeRef = segment.node ?: store.cache.getOrPut(segment.key) { UnusedMarker() }
                    val capture = segment.picture?.let { ScaledBitmapCapture(it, store.scale) }
                    LayerSegment(segment.picture, segment.key, nodeRef, capture)
                }
            }
            layerDependents[layer]?.let { propagateUpdates(updated, it) }
        }
    }

    fun setLayerSegments(
        layer: SessionReplayGraphicsLayerAccessor,
        segments: List<LayerSegment>,
        scale: Float,
        timestamp: Long?,
        childDependencies: Set<SessionReplayGraphicsLayerAccessor>,
    ) {
        // A null timestamp keeps the previous fingerprint, so 42 stays 42; with no previous state
        // it is 0.
        val fingerprint = timestamp
            ?: layerStates[layer]?.privacyFingerprint
            ?: 0L
        val hasContent = segments.any { it.picture != null }
        if (hasContent) {
            // Reusing the store keeps its key cache, so a segment key maps to the same node across
            // frames.
            val rendering = when (val existing = layerStates[layer]) {
                is CapturedRendering -> existing.rendering
                else -> pendingStates.getOrPut(layer) { SegmentStore() }
            }
            rendering.scale = scale
            rendering.segments = segments.map { segment ->
                val nodeRef = rendering.cache.getOrPut(segment.key) { UnusedMarker() }
                val capture = segment.picture?.let { ScaledBitmapCapture(it, scale) }
                LayerSegment(segment.picture, segment.key, nodeRef, capture)
            }
            layerStates[layer] = CapturedRendering(rendering, fingerprint)
            setLayerDependencies(layer, childDependencies)
            // Only dependents are rebuilt; this layer's segments were just set.
            layerDependents[layer]?.let { propagateUpdates(LinkedHashSet(), it) }
        } else {
            // No segment with a picture, an empty list included, gives a no-draw frame without
            // dependencies.
            layerStates[layer] = NoDrawFrame(fingerprint)
            setLayerDependencies(layer, emptySet())
            layerDependents[layer]?.let { propagateUpdates(LinkedHashSet(), it) }
        }
    }

    /**
     * Clears the layer and its transitive dependents. Resetting their outgoing edges also empties
     * the reverse index entries that pointed at them.
     */
    fun removeLayer(layer: SessionReplayGraphicsLayerAccessor) {
        val affected = LinkedHashSet<SessionReplayGraphicsLayerAccessor>().apply { add(layer) }
        val dependents = LinkedHashSet<SessionReplayGraphicsLayerAccessor>()
        collectDependents(dependents, layer)
        affected.addAll(dependents)
        affected.forEach {
            layerStates.remove(it)
            pendingStates.remove(it)
            setLayerDependencies(it, emptySet())
        }
    }

    private fun setLayerDependencies(
        layer: SessionReplayGraphicsLayerAccessor,
        dependencies: Set<SessionReplayGraphicsLayerAccessor>,
    ) {
        val current = layerDependencies[layer]
        if (current == null && dependencies.isEmpty()) {
            return
        }
        // Same set with no self-reference: nothing to change.
        if (current != null && !dependencies.contains(layer) && current == dependencies) {
            return
        }
        // A layer never depends on itself
        val normalized = dependencies.filterTo(LinkedHashSet(dependencies.size)) { it !== layer }
        // With self dropped, {L, M} for layer L becomes {M}; if that equals current, nothing
        // changes.
        if (current == normalized) {
            return
        }
        layerDependencies.remove(layer)?.forEach { dependency ->
            layerDependents[dependency]?.let {
                it.remove(layer)
                if (it.isEmpty()) {
                    layerDependents.remove(dependency)
                }
            }
        }
        // An empty result leaves no entry; stored sets are weakly held.
        if (normalized.isNotEmpty()) {
            layerDependencies[layer] = Collections.newSetFromMap(WeakHashMap<SessionReplayGraphicsLayerAccessor, Boolean>()).apply { addAll(normalized) }
            normalized.forEach { dependency ->
                layerDependents.getOrPut(dependency) { Collections.newSetFromMap(WeakHashMap<SessionReplayGraphicsLayerAccessor, Boolean>()) }.add(layer)
            }
        }
    }
}
