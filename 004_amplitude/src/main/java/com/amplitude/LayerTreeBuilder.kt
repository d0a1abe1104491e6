/*
 * Converts Compose layout nodes and their graphics layers into replay view nodes, in two passes.
 * The companion's collectPlacedLayers walks placed layout nodes depth-first. It carries the
 * current layer and pixel offset in Ref holders that the coordinator visitors can update. It files
 * masked bounds, interop views and visitor output into layerChildren, keyed by the layer each node
 * draws into, and folds mask ranks into a per-layer hash. buildHierarchyNode then handles one
 * owned layer at a time: it reuses a capture of the matching generation, or marks the layer
 * pending and invalidates it. It builds a ViewNode with transform, alpha and clip shape, attaches
 * it to its parent, and returns the layer's child markers interleaved with the capture's extra
 * segments.
 */
package com.amplitude

import android.graphics.Matrix
import android.os.Build
import android.view.View
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.asAndroidPath
import androidx.compose.ui.layout.LayoutInfo
import com.amplitude.android.sessionreplay.compose.instrumentation.SessionReplayCoordinatorAccessor
import com.amplitude.android.sessionreplay.compose.instrumentation.SessionReplayGraphicsLayerAccessor
import com.amplitude.android.sessionreplay.compose.instrumentation.SessionReplayNodeAccessor
import java.util.IdentityHashMap
import kotlin.jvm.internal.Ref

internal class LayerTreeBuilder(logger: DiagnosticLogger, private val viewCache: ViewCache) {

    /**
     * Returns the new node plus the markers for its children, which callers handle in turn.
     * OwnedLayerNode children come back through this method again, one layer level at a time.
     */
    fun buildHierarchyNode(node: OwnedLayerNode): Pair<ViewNode, List<ReplayMarker>> {
        val layer = node.layer
        val ownedLayer = node.ownedLayer
        val generation = node.generation

        // A capture taken for another generation is stale; a layer seen for the first time is
        // marked pending and invalidated so that its next draw gets recorded.
        val layerStates = GraphicsLayerRegistry.layerStates
        val previous = layerStates[layer]
        if (previous is CapturedLayerState && previous.generation != generation) {
            GraphicsLayerRegistry.resetLayer(layer)
        }
        // The state is read again because resetLayer may have changed the registry. A Captured
        // state from another generation therefore never reaches the capture below.
        val current = layerStates[layer]
        // There are three outcomes. No state means the layer is marked pending and gets no
        // capture. A pending state gives null, because the cast fails. A captured state of the
        // current generation gives its capture.
        val capture: LayerCapture? = if (current == null) {
            layerStates[layer] = PendingLayerState(generation)
            try {
                ownedLayer.sessionReplayInvalidateOriginal()
            } catch (ignored: Throwable) {
                // invalidation is best effort
            }
            null
        } else {
            (current as? CapturedLayerState)?.capture
        }

        val clip = layer.sessionReplayGetClip()
        val rootId = ViewCache.idOf(viewCache, ownedLayer)
        val layerId = ownedLayer.sessionReplayGetLayerId()
        val depth = node.depth
        val zIndex = node.zIndex
        val width = layer.sessionReplayGetWidth()
        val height = layer.sessionReplayGetHeight()
        // The matrix is copied into a new android.graphics.Matrix, so the node does not share the
        // layer's instance.
        val matrix = layer.sessionReplayGetMatrix()?.let { Matrix(it) }
        val alpha = layer.sessionReplayGetAlpha()
        val blendMode = layer.sessionReplayGetBlendMode()
        // A clip shape is built only when the layer clips. Rounded outlines pass four corners
        // clockwise from top-left, x radius before y. Other outline kinds get no shape.
        val clipShape: ClipShape? = if (clip) {
            val outline = layer.sessionReplayGetOutline()
            if (outline is Outline.Rounded) {
                val roundRect = outline.roundRect
                RoundedClip(
                    roundRect.topLeftCornerRadius.x,
                    roundRect.topLeftCornerRadius.y,
                    roundRect.topRightCornerRadius.x,
                    roundRect.topRightCornerRadius.y,
                    roundRect.bottomRightCornerRadius.x,
                    roundRect.bottomRightCornerRadius.y,
                    roundRect.bottomLeftCornerRadius.x,
                    roundRect.bottomLeftCornerRadius.y,
                )
            } else if (outline is Outline.Generic && Build.VERSION.SDK_INT >= 26) {
                // Path.approximate needs API 26 and returns a flat array of three floats per point
                // (fraction along the path, x, y), with at most 0.5 px error. A size of 3 or more
                // therefore means at least one point was produced.
                val points = outline.path.asAndroidPath().approximate(0.5f)
                if (points.size >= 3) PathClip(points.toList()) else null
            } else {
                null
            }
        } else {
            null
        }

        val viewNode = ViewNode(
            rootId, "ComposeGraphicsLayer",
            layerId,
            false, null, depth, zIndex, 0f, width, height, 0, 0, matrix,
            null, null, null, clip, null, alpha, blendMode, clipShape, null
        )
        // Only the first segment's image sink becomes the node's own recording. Any later segments
        // become separate SegmentLayerNode markers below.
        if (capture != null) {
            viewNode.transientConfig.record = capture.segments.firstOrNull()?.imageRenderSink
        }
        // The node is attached to its parent before its children are built, so child markers point
        // at a node that is already in the tree.
        node.parent.addChild(viewNode)
        var parsed: List<ReplayMarker> = toHierarchyNodes(node.tree, node.layer, viewNode)
        // Each further segment of the capture is placed after the child layer it was recorded behind
        val segments = capture?.segments ?: emptyList()
        // Extra segments are merged only when the capture has two or more. Placement works like
        // this: with extra priorities [0, 1, 3] and children [owned A, interop B, blocked C], the
        // segment with priority 0 goes first. A raises the count to 1 and lets priority 1 in. C
        // raises it to 2. Priority 3 waits for the tail loop, giving s0, A, s1, B, C, s3.
        if (segments.size > 1) {
            val extraSegments = segments.drop(1)
            val result = ArrayList<ReplayMarker>(extraSegments.size + parsed.size)
            // These are shared Ref counters, so addPendingChildren advances the same segment
            // cursor and sees the same placed-layer count as this loop.
            val placedLayers = Ref.IntRef()
            val segmentIndex = Ref.IntRef()
            addPendingChildren(segmentIndex, extraSegments, placedLayers, result, viewNode)
            for (child in parsed) {
                result.add(child)
                when (child) {
                    is OwnedLayerNode, is BlockedViewNode -> {
                        placedLayers.element++
                        addPendingChildren(segmentIndex, extraSegments, placedLayers, result, viewNode)
                    }
                    else -> Unit
                }
            }
            // Segments whose priority exceeds the final count of placed layers are appended at the
            // end. Null-config segments are consumed without producing a node.
            while (segmentIndex.element < extraSegments.size) {
                val segment = extraSegments[segmentIndex.element]
                if (segment.config != null) {
                    result.add(SegmentLayerNode(segment, viewNode))
                }
                segmentIndex.element++
            }
            parsed = result
        }
        return if (parsed.isEmpty()) viewNode to emptyList() else viewNode to parsed
    }

    companion object {
        // Walks the placed layout nodes and groups them by the graphics layer they draw into.
        fun collectPlacedLayers(
            builder: LayerTreeBuilder,
            interopViews: IdentityHashMap<View, Unit>,
            privacyResolver: NodePrivacyResolver,
            coordinatorMap: IdentityHashMap<Any, Any>,
            layerHashes: IdentityHashMap<SessionReplayGraphicsLayerAccessor, Long>,
            layerChildren: IdentityHashMap<SessionReplayGraphicsLayerAccessor?, MutableList<LayerRecord>>,
            info: LayoutInfo,
            parentLayer: SessionReplayGraphicsLayerAccessor?,
            parentOffsetX: Int,
            parentOffsetY: Int,
        ) {
            // A node that is not attached or not placed is skipped together with its whole
            // subtree.
            if (!info.isAttached || !info.isPlaced) {
                return
            }

            // Each value starts from the parent's value. The visitors may change the layer and
            // offsets, and children inherit whatever values remain after the walk.
            val layer = Ref.ObjectRef<SessionReplayGraphicsLayerAccessor?>()
            layer.element = parentLayer

            val offsetX = Ref.IntRef()
            offsetX.element = parentOffsetX

            val offsetY = Ref.IntRef()
            offsetY.element = parentOffsetY

            val accessor = info as? SessionReplayNodeAccessor

            // Fall back to the default privacy state when resolving fails
            val state: ComposePrivacyState = try {
                privacyResolver.resolvePrivacy(info)
            } catch (ignored: Throwable) {
                ComposePrivacyState.DEFAULT
            }

            if (state.privacyMode.isMasked()) {
                // A masked node is recorded as a single bounds record; its children are not visited
                val stopped = Ref.BooleanRef()
                // The walk runs from the outer coordinator through the inner one inclusive,
                // because the loop ends at the coordinator the inner one wraps. It also ends on
                // the first null.
                if (accessor != null) {
                    val visitor = CoordinatorVisitor(offsetX, offsetY, coordinatorMap, builder, stopped)
                    var coordinator: SessionReplayCoordinatorAccessor? = accessor.sessionReplayGetOuterCoordinator()
                    val end = accessor.sessionReplayGetInnerCoordinator()?.sessionReplayGetWrapped()
                    while (coordinator != null && coordinator !== end) {
                        visitor(coordinator)
                        coordinator = coordinator.sessionReplayGetWrapped()
                    }
                }

                val hashedLayer = layer.element
                // The hash is order-sensitive. For example, ranks 2 then 1 on a fresh layer give
                // 0*31+2 = 2, then 2*31+1 = 63. It is skipped when the visitor stopped or when no
                // layer is known.
                if (!stopped.element && hashedLayer != null) {
                    val rank = state.maskLevelRank()
                    val existing = layerHashes[hashedLayer] ?: 0L
                    layerHashes[hashedLayer] = existing * 31L + rank
                }
                // Bounds use the accumulated offsets and the node's own size. The key may be null
                // at the root, which IdentityHashMap accepts. Returning here is what keeps the
                // children unvisited.
                val bounds = LayerBounds(info, offsetX.element, offsetY.element, info.width, info.height)
                val list = layerChildren.getOrPut(layer.element) { ArrayList() }
                list.add(bounds)
                return
            }

            if (accessor != null) {
                val visitor = LayerVisitor(
                    offsetX,
                    offsetY,
                    layerHashes,
                    layer,
                    coordinatorMap,
                    builder,
                    layerChildren,
                )
                // This is the same outer-to-inner walk, but LayerVisitor also receives layerHashes
                // and layerChildren to file what it finds.
                var coordinator: SessionReplayCoordinatorAccessor? = accessor.sessionReplayGetOuterCoordinator()
                val end = accessor.sessionReplayGetInnerCoordinator()?.sessionReplayGetWrapped()
                while (coordinator != null && coordinator !== end) {
                    visitor(coordinator)
                    coordinator = coordinator.sessionReplayGetWrapped()
                }
            }

            val hashedLayer = layer.element
            // Unmasked nodes fold their rank too, so a layer's hash reflects every node filed
            // under it, in visiting order.
            if (hashedLayer != null) {
                val rank = state.maskLevelRank()
                val existing = layerHashes[hashedLayer] ?: 0L
                layerHashes[hashedLayer] = existing * 31L + rank
            }

            // Each interop view is recorded once, under the layer it is placed in
            val view: View? = accessor?.sessionReplayGetInteropView()
            // IdentityHashMap.put returns the previous value, so null means this exact view
            // instance is seen for the first time.
            if (view != null && interopViews.put(view, Unit) == null) {
                val item = ViewRenderItem(view, offsetX.element, offsetY.element)
                layerChildren.getOrPut(layer.element) { ArrayList() }
                    .add(item)
            }

            // Children are visited in z-sorted order, and only the first size entries of the
            // backing content array are read. Each child receives the layer and offsets as they
            // stand after this node's walk.
            val vector = accessor?.sessionReplayGetZSortedChildren()
            if (vector != null) {
                val size = vector.size
                for (index in 0 until size) {
                    val layoutInfo = vector.content[index] as LayoutInfo
                    collectPlacedLayers(
                        builder = builder,
                        interopViews = interopViews,
                        privacyResolver = privacyResolver,
                        coordinatorMap = coordinatorMap,
                        layerHashes = layerHashes,
                        layerChildren = layerChildren,
                        info = layoutInfo,
                        parentLayer = layer.element,
                        parentOffsetX = offsetX.element,
                        parentOffsetY = offsetY.element,
                    )
                }
            }
        }

        // Adds the pending segments whose priority is within the number of placed layers
        fun addPendingChildren(
            index: Ref.IntRef,
            segments: List<RecordingContext>,
            limit: Ref.IntRef,
            output: ArrayList<ReplayMarker>,
            parent: ViewNode,
        ) {
            // Segments are consumed strictly in list order. The loop stops at the first one whose
            // priority exceeds the limit, even if later ones have lower priorities.
            while (index.element < segments.size && segments[index.element].priority <= limit.element) {
                val context = segments[index.element]
                if (context.config != null) {
                    output.add(SegmentLayerNode(context, parent))
                }
                index.element++
            }
        }

        /**
         * Maps the records filed under the given layer to markers, in filing order, and returns an
         * empty list when the layer has none. The when has no else branch, so it must cover every
         * LayerRecord type.
         */
        fun toHierarchyNodes(
            tree: LayerTree,
            layer: SessionReplayGraphicsLayerAccessor,
            parent: ViewNode,
        ): List<ReplayMarker> {
            val records = tree.recordsByLayer[layer] ?: emptyList()
            return records.map<LayerRecord, ReplayMarker> { record ->
                when (record) {
                    is OwnedLayerRecord -> OwnedLayerNode(
                        record.ownedLayer, record.layer, tree, record.generation, record.depth, record.zIndex, parent
                    )
                    is LayerBounds -> BlockedViewNode(
                        record.layoutInfo, record.offsetX, record.offsetY, record.width, record.height, parent
                    )
                    is ViewRenderItem -> InteropViewNode(record.view, parent, record.offsetX, record.offsetY)
                }
            }
        }
    }
}
