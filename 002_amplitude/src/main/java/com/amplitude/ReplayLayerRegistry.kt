/*
 * Keeps per-layer replay state for graphics layers in weak-keyed maps, so an entry goes away once
 * its layer is no longer referenced elsewhere. applyLayerState stores a layer's latest snapshots
 * as a CapturedFrame or an EmptyLayerState, records the layers it depends on through
 * updateDependents, then rebuilds every layer that transitively depends on it through
 * collectLayerDependencies. removeLayer drops a layer together with all of its transitive
 * dependents. dependencies and dependents mirror each other: an edge A→B in one is stored as B→A
 * in the other.
 */
package com.amplitude

import com.amplitude.android.sessionreplay.compose.instrumentation.SessionReplayGraphicsLayerAccessor
import java.util.Collections
import java.util.WeakHashMap

internal object ReplayLayerRegistry {
    /**
     * Within this object, only CapturedFrame or EmptyLayerState values are written here.
     */
    val stateMap = WeakHashMap<SessionReplayGraphicsLayerAccessor, Any>()
    /**
     * Keeps a reusable ReplayState per layer, so its LayerSlot cache survives while the layer is
     * empty and is reused when the layer captures again.
     */
    val layerStateMap = WeakHashMap<SessionReplayGraphicsLayerAccessor, ReplayState>()

    // Layers that each layer depends on
    val dependencies = WeakHashMap<SessionReplayGraphicsLayerAccessor, Set<SessionReplayGraphicsLayerAccessor>>()

    // Reverse index: layers that depend on each layer
    val dependents = WeakHashMap<SessionReplayGraphicsLayerAccessor, MutableSet<SessionReplayGraphicsLayerAccessor>>()

    /**
     * Removes the layer and every layer that reaches it through dependents, clearing their state
     * and edges. For example, if B depends on A and C depends on B, removing A also removes B and
     * C.
     */
    fun removeLayer(accessor: SessionReplayGraphicsLayerAccessor) {
        val allDependents = LinkedHashSet<SessionReplayGraphicsLayerAccessor>().apply {
            add(accessor)
        }
        val collected = LinkedHashSet<SessionReplayGraphicsLayerAccessor>()

        // Depth-first walk over the reverse index. collected.add returns false for a layer already
        // seen, which stops a cycle from recursing forever.
        fun collectDependencies(nextAccessor: SessionReplayGraphicsLayerAccessor) {
            val currentDependents = dependents[nextAccessor] ?: emptySet()
            for (dependent in currentDependents) {
                if (collected.add(dependent)) {
                    collectDependencies(dependent)
                }
            }
        }

        collectDependencies(accessor)
        allDependents.addAll(collected)

        for (layer in allDependents) {
            stateMap.remove(layer)
            layerStateMap.remove(layer)
            // Dropping each removed layer's forward edges also takes it out of the reverse sets,
            // and reverse sets left empty are deleted.
            updateDependents(layer, emptySet())
        }
    }

    // Rebuilds the items of captured frames for the given layers and, transitively, their dependents.
    fun collectLayerDependencies(visited: LinkedHashSet<SessionReplayGraphicsLayerAccessor>, layers: Set<SessionReplayGraphicsLayerAccessor>) {
        for (layer in layers) {
            // visited stops cycles and keeps a layer reached by two paths from being rebuilt
            // twice.
            if (!visited.add(layer)) continue
            val item = stateMap[layer]
            // Only CapturedFrame layers are rebuilt; empty or missing states are skipped, but
            // their dependents are still walked.
            if (item is CapturedFrame) {
                val rendering = item.rendering

                val result = mutableListOf<PictureSnapshot>()
                for (tempItem in rendering.items) {
                    // Keeps the snapshot's own slot when it has one, otherwise reuses or creates
                    // the cached slot for its nodeId.
                    val state: LayerSlot = tempItem.layerSlot ?: rendering.cache.getOrPut(tempItem.nodeId) { LayerSlot() }
                    val scale = rendering.scale
                    // Makes a fresh encoder at the layer's stored scale; snapshots without a
                    // picture get none.
                    val bitmapRendering = tempItem.picture?.let { ScaledPictureEncoder(it, scale) }

                    result.add(PictureSnapshot(tempItem.picture, tempItem.nodeId, state, bitmapRendering))
                }

                rendering.items = result
            }
            dependents[layer]?.let { deps ->
                collectLayerDependencies(visited, deps)
            }
        }
    }

    fun applyLayerState(
        accessor: SessionReplayGraphicsLayerAccessor,
        snapshots: List<PictureSnapshot>,
        density: Float,
        timestamp: Long?,
        dependencySet: Set<SessionReplayGraphicsLayerAccessor>
    ) {
        // Falls back to the previous state's timestamp, then to 0. For example, a null timestamp
        // with a prior frame at 500 keeps 500.
        val resolvedTimestamp = timestamp ?: (stateMap[accessor] as TimestampSource?)?.getTimestamp() ?: 0L
        // When no snapshot carries a picture, the layer is stored as empty and loses all its
        // dependency edges, yet its dependents are still rebuilt.
        if (snapshots.isEmpty() || snapshots.none { it.picture != null }) {
            stateMap[accessor] = EmptyLayerState(resolvedTimestamp)
            updateDependents(accessor, emptySet())
            dependents[accessor]?.let { deps ->
                collectLayerDependencies(LinkedHashSet(), deps)
            }
            return
        }

        val existing = stateMap[accessor] as? CapturedFrame
        // Reuses the existing rendering, so LayerSlots cached by nodeId persist across frames,
        // even after the layer was empty.
        val rendering = existing?.rendering ?: layerStateMap.getOrPut(accessor) { ReplayState() }
        rendering.scale = density

        val result = mutableListOf<PictureSnapshot>()
        for (item in snapshots) {
            // Slots always come from the cache by nodeId here.
            val entry = rendering.cache.getOrPut(item.nodeId) {
                LayerSlot()
            }
            val bitmapRendering = item.picture?.let { ScaledPictureEncoder(it, density) }
            result.add(PictureSnapshot(item.picture, item.nodeId, entry, bitmapRendering))
        }
        rendering.items = result

        stateMap[accessor] = CapturedFrame(rendering, resolvedTimestamp)
        updateDependents(accessor, dependencySet)
        dependents[accessor]?.let { deps ->
            collectLayerDependencies(LinkedHashSet(), deps)
        }
    }

    /**
     * Replaces the layer's forward edge set and keeps the reverse index in step. Self-edges are
     * dropped, so {A, B} given for A is stored as {B}.
     */
    fun updateDependents(accessor: SessionReplayGraphicsLayerAccessor, newDependencies: Set<SessionReplayGraphicsLayerAccessor>) {
        val oldDependencies = dependencies[accessor]
        if (oldDependencies == null && newDependencies.isEmpty()) return
        // Takes a fast exit when the set is unchanged. A set that contains the layer itself skips
        // this check, because it must first be normalized and compared below.
        if (oldDependencies != null && !newDependencies.contains(accessor) && oldDependencies == newDependencies) return

        val normalized = LinkedHashSet<SessionReplayGraphicsLayerAccessor>(newDependencies.size)
        for (dep in newDependencies) {
            if (dep !== accessor) {
                normalized.add(dep)
            }
        }

        if (oldDependencies == normalized) {
            return
        }

        // Unlinks the layer from each old dependency's reverse set and deletes any set left empty.
        val removed = dependencies.remove(accessor)
        if (removed != null) {
            for (old in removed) {
                val deps = dependents[old]
                if (deps != null) {
                    deps.remove(accessor)
                    if (deps.isEmpty()) {
                        dependents.remove(old)
                    }
                }
            }
        }

        if (normalized.isNotEmpty()) {
            // Weak-keyed sets keep edges from holding layers in memory. For example, when A moves
            // from {B} to {C}, A leaves dependents[B] and joins dependents[C]. An empty set stores
            // no forward entry.
            dependencies[accessor] = Collections.newSetFromMap(WeakHashMap<SessionReplayGraphicsLayerAccessor, Boolean>()).apply { addAll(normalized) }
            for (dep in normalized) {
                dependents.getOrPut(dep) { Collections.newSetFromMap(WeakHashMap<SessionReplayGraphicsLayerAccessor, Boolean>()) }.add(accessor)
            }
        }
    }
}
