/*
 * Turns a Compose layout tree into replay nodes grouped by graphics layer. traverseLayers walks
 * the tree depth first. It files blocked nodes and interop views as entries under the enclosing
 * graphics layer and folds each node's privacy state into that layer's hash. Visitor objects run
 * over each node's coordinator chain and may change the current layer and offsets through shared
 * refs. buildLayer takes one layer renderable and checks its cached capture in ReplayLayerRegistry
 * against the privacy hash. It then emits a RenderNodeParent with the layer's geometry and clip
 * shape and converts that layer's entries into children, interleaving extra captured pictures
 * among them.
 */
package com.amplitude

import android.graphics.Matrix
import android.os.Build
import android.view.View
import androidx.compose.ui.graphics.AndroidPath
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.layout.LayoutInfo
import com.amplitude.android.sessionreplay.compose.instrumentation.SessionReplayCoordinatorAccessor
import com.amplitude.android.sessionreplay.compose.instrumentation.SessionReplayGraphicsLayerAccessor
import com.amplitude.android.sessionreplay.compose.instrumentation.SessionReplayNodeAccessor
import java.util.IdentityHashMap
import kotlin.jvm.internal.Ref

internal class LayerTreeBuilder(
    sessionProvider: SessionReplayLogger,
    @JvmField val idGenerator: IdGenerator,
) {
    /**
     * Attaches one RenderNodeParent to the renderable's parent and returns it with its pending
     * children: this layer's converted entries merged with marker nodes for captured pictures.
     */
    fun buildLayer(s: LayerRenderable): Pair<RenderNodeParent, List<ViewNode>> {
        val graphicsLayer = s.graphicsLayer
        val coordinator = s.ownedLayer
        val privacySignature = s.privacyHash
        // A capture taken under a different privacy hash is dropped, so content captured under
        // other mask settings is not reused.
        val existingState = ReplayLayerRegistry.stateMap[graphicsLayer]
        if (existingState is CapturedFrame && existingState.privacyFingerprint != privacySignature) {
            ReplayLayerRegistry.removeLayer(graphicsLayer)
        }
        val currentState = ReplayLayerRegistry.stateMap[graphicsLayer]
        val activeFrame =
            if (currentState == null) {
                ReplayLayerRegistry.stateMap[graphicsLayer] = CacheStateFresh(privacySignature)
                runCatching { coordinator.sessionReplayInvalidateOriginal() }
                null
            } else {
                (currentState as? CapturedFrame)?.rendering
            }
        val clipEnabled = graphicsLayer.sessionReplayGetClip()
        val wrappedNode = coordinator
        val receiver = wrappedNode
        val index = idGenerator.identityId(receiver)
        val name = wrappedNode.sessionReplayGetLayerId()
        val x = s.x
        val y = s.y
        val sessionReplayGetWidth = graphicsLayer.sessionReplayGetWidth()
        val sessionReplayGetHeight = graphicsLayer.sessionReplayGetHeight()
        val matrix = graphicsLayer.sessionReplayGetMatrix()
        // Android's Matrix copy constructor keeps later changes to the layer's matrix out of this
        // node.
        val clonedMatrix = if (matrix != null) Matrix(matrix) else null
        val alpha = graphicsLayer.sessionReplayGetAlpha()
        val blendMode = graphicsLayer.sessionReplayGetBlendMode()
        // A shape is produced only while clipping is on; rectangles and other outlines give null.
        val clipShape =
            if (clipEnabled) {
                val outline = graphicsLayer.sessionReplayGetOutline()
                when (outline) {
                    is Outline.Rounded -> {
                        val r = outline.roundRect
                        // Radii go as x,y pairs clockwise from top-left: TL, TR, BR, BL.
                        RRMobileRoundRect(
                            r.topLeftCornerRadius.x,
                            r.topLeftCornerRadius.y,
                            r.topRightCornerRadius.x,
                            r.topRightCornerRadius.y,
                            r.bottomRightCornerRadius.x,
                            r.bottomRightCornerRadius.y,
                            r.bottomLeftCornerRadius.x,
                            r.bottomLeftCornerRadius.y,
                        )
                    }
                    is Outline.Generic -> {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            val pathForm = outline.path
                            if (pathForm is AndroidPath) {
                                val apApi26 = pathForm.internalPath
                                // Path.approximate needs API 26 and returns flattened (fraction,
                                // x, y) triples within error 0.5. Fewer than 3 floats is not even
                                // one point, so the result is null.
                                val coords = apApi26.approximate(0.5f)
                                if (coords.size >= 3) {
                                    val list = coords.toList()
                                    GenericOutlineShape(list)
                                } else {
                                    null
                                }
                            } else {
                                throw UnsupportedOperationException("Unable to obtain android.graphics.Path")
                            }
                        } else {
                            null
                        }
                    }
                    is Outline.Rectangle -> null
                    else -> null
                }
            } else {
                null
            }
        val layer = (
            RenderNodeParent(
                index,
                "ComposeGraphicsLayer",
                startTime = name,
                x = x,
                y = y,
                width = sessionReplayGetWidth,
                height = sessionReplayGetHeight,
                transform = clonedMatrix,
                clickable = clipEnabled,
                rotation = alpha,
                elevation = blendMode,
                style = clipShape,
            )
        )
        // The first captured item supplies the layer's own bitmap, and the later items become
        // marker children.
        if (activeFrame != null) {
            layer.extras.bitmapRendering = activeFrame.items.firstOrNull()?.bitmapRendering
        }
        s.parent.addChild(layer)
        val childNodes = convertRenderables(s.context, s.graphicsLayer, layer)
        val capturedRenderings = activeFrame?.items ?: emptyList()
        // With two or more items, those after the first are merged by nodeId, which counts the
        // LayerRenderable and BlockedViewItem children passed so far; interop children are not
        // counted. Example: children A (layer), V (interop) and B (blocked), with items of nodeId
        // 0, 1, 2 and 5, give R0, A, R1, V, B, R2, R5.
        val mergedChildren =
            if (capturedRenderings.size > 1) {
                val newRenderings = capturedRenderings.drop(1)
                val resultCapacity = childNodes.size + newRenderings.size
                val mergedList = ArrayList<ViewNode>(resultCapacity)
                val visitedCount = Ref.IntRef()
                val pendingIndex = Ref.IntRef()
                // Items with nodeId 0 or less go before any child.
                drainPending(pendingIndex, newRenderings, visitedCount, mergedList, layer)
                for (snapshot in childNodes) {
                    mergedList.add(snapshot)
                    if (snapshot is LayerRenderable || snapshot is BlockedViewItem) {
                        visitedCount.element++
                        drainPending(pendingIndex, newRenderings, visitedCount, mergedList, layer)
                    }
                }
                // Items whose nodeId is above the counted children go at the end. Items without a
                // picture are consumed but emit nothing.
                while (pendingIndex.element < newRenderings.size) {
                    val remainingRendering = newRenderings[pendingIndex.element]
                    if (remainingRendering.picture != null) {
                        mergedList.add(MarkerRenderable(remainingRendering, layer))
                    }
                    pendingIndex.element++
                }
                mergedList
            } else {
                childNodes
            }
        val resultNodes =
            if (mergedChildren.isEmpty()) {
                emptyList()
            } else {
                mergedChildren
            }
        return Pair(layer, resultNodes)
    }

    companion object {
        @JvmStatic
        fun traverseLayers(
            builder: LayerTreeBuilder,
            seenInteropViews: IdentityHashMap<View, Unit>,
            privacyResolver: LayoutPrivacyResolver,
            ownedLayers: IdentityHashMap<SessionReplayCoordinatorAccessor, LayerPair?>,
            privacyHashes: IdentityHashMap<SessionReplayGraphicsLayerAccessor, Long>,
            entriesByLayer: IdentityHashMap<SessionReplayGraphicsLayerAccessor?, MutableList<LayerEntry>>,
            info: LayoutInfo,
            currentLayer: SessionReplayGraphicsLayerAccessor?,
            offsetX: Int,
            offsetY: Int,
        ) {
            // An unattached or unplaced node is skipped with its whole subtree.
            if (!info.isAttached || !info.isPlaced) return

            // Shared with the coordinator visitors, which update the layer and offsets in place
            val layer = Ref.ObjectRef<SessionReplayGraphicsLayerAccessor?>()
            layer.element = currentLayer
            val x = Ref.IntRef()
            x.element = offsetX
            val y = Ref.IntRef()
            y.element = offsetY

            val nodeCoordinator = info as? SessionReplayNodeAccessor
            // If the resolver fails, the walk falls back to the default privacy state instead of
            // stopping.
            val privacyState = runCatching { privacyResolver.resolve(info) }.getOrDefault(ComposePrivacyState.DEFAULT)
            val maskedByDescendant = Ref.BooleanRef()

            // A blocking node becomes a single LayerRecord sized to the node, and its children are
            // never visited.
            if (privacyState.privacyMode.isBlocking()) {
                if (nodeCoordinator != null) {
                    val layerOffsets = ComposeLayerCollector(x, y, ownedLayers, builder, maskedByDescendant)

                    var outer: SessionReplayCoordinatorAccessor? =
                        nodeCoordinator.sessionReplayGetOuterCoordinator()
                    val inner = nodeCoordinator.sessionReplayGetInnerCoordinator()
                    val stopAt = inner?.sessionReplayGetWrapped()
                    // Walks from the outer coordinator through the inner one, since stopping at
                    // inner's wrapped coordinator keeps inner in range; with no inner, the whole
                    // chain is walked.
                    while (outer != null && outer !== stopAt) {
                        layerOffsets(outer)
                        outer = outer.sessionReplayGetWrapped()
                    }
                }

                val graphicsLayer = layer.element
                // The hash is skipped when the collector set maskedByDescendant; in this branch
                // the state is 2.
                if (!maskedByDescendant.element && graphicsLayer != null) {
                    val state = if (privacyState.privacyMode.isBlocking()) 2 else if (privacyState.maskText) 1 else 0
                    privacyHashes[graphicsLayer] = (privacyHashes[graphicsLayer] ?: 0L) * 31L + state
                }

                val renderableRecord =
                    LayerRecord(info, x.element, y.element, info.width, info.height)
                val records = entriesByLayer.getOrPut(layer.element) { mutableListOf() }
                records.add(renderableRecord)
                return
            }

            // LayerVisitor covers the same coordinator range as the blocking branch and may switch
            // the current layer and offsets through the refs.
            fun visitCoordinatorChain() {
                if (nodeCoordinator != null) {
                    val layerOffsets = LayerVisitor(x, y, privacyHashes, layer, ownedLayers, builder, entriesByLayer)

                    var outer: SessionReplayCoordinatorAccessor? =
                        nodeCoordinator.sessionReplayGetOuterCoordinator()
                    val inner = nodeCoordinator.sessionReplayGetInnerCoordinator()
                    val stopAt = inner?.sessionReplayGetWrapped()
                    while (outer != null && outer !== stopAt) {
                        layerOffsets(outer)
                        outer = outer.sessionReplayGetWrapped()
                    }
                }
            }

            // Here the state is 1 when text is masked, else 0, and it is folded in as hash*31 +
            // state. Order matters: states 1 then 0 starting from 0 give 31, while 0 then 1 give
            // 1.
            fun updatePrivacyHash() {
                val graphicsLayer = layer.element
                if (graphicsLayer != null) {
                    val state = if (privacyState.privacyMode.isBlocking()) 2 else if (privacyState.maskText) 1 else 0
                    privacyHashes[graphicsLayer] = (privacyHashes[graphicsLayer] ?: 0L) * 31L + state
                }
            }

            // Each interop view is recorded once per walk, the first time put returns null. It is
            // tagged only for the mask and unmask modes.
            fun trackInteropView() {
                val interop = nodeCoordinator?.sessionReplayGetInteropView() ?: return
                if (seenInteropViews.put(interop, Unit) == null) {
                    val commandTag =
                        when (privacyState.privacyMode) {
                            PrivacyMode.MASK -> "amp-mask"
                            PrivacyMode.UNMASK -> "amp-unmask"
                            else -> null
                        }
                    val record = InteropRecord(interop, x.element, y.element, commandTag)
                    val records = entriesByLayer.getOrPut(layer.element) { mutableListOf() }
                    records.add(record)
                }
            }

            // Each child starts from the layer and offsets the visitor left. Every call makes its
            // own refs, so one child's changes never reach its siblings.
            fun descend() {
                val children =
                    nodeCoordinator?.sessionReplayGetZSortedChildren()
                        ?: return
                for (i in 0 until children.size) {
                    traverseLayers(
                        builder = builder,
                        seenInteropViews = seenInteropViews,
                        privacyResolver = privacyResolver,
                        ownedLayers = ownedLayers,
                        privacyHashes = privacyHashes,
                        entriesByLayer = entriesByLayer,
                        info = children[i] as LayoutInfo,
                        currentLayer = layer.element,
                        offsetX = x.element,
                        offsetY = y.element,
                    )
                }
            }

            // The chain visit runs first because the hash, the interop record and the children all
            // read the layer and offsets it may change.
            visitCoordinatorChain()
            updatePrivacyHash()
            trackInteropView()
            descend()
        }

        @JvmStatic
        fun drainPending(
            pendingIndex: Ref.IntRef,
            captures: List<PictureSnapshot>,
            visitedCount: Ref.IntRef,
            out: MutableList<ViewNode>,
            parent: RenderNodeParent,
        ) {
            while (pendingIndex.element < captures.size && captures[pendingIndex.element].nodeId <= visitedCount.element) {
                val r = captures[pendingIndex.element]
                if (r.picture != null) {
                    out.add(MarkerRenderable(r, parent))
                }
                pendingIndex.element++
            }
        }

        @JvmStatic
        fun convertRenderables(
            context: LayerContext,
            layer: SessionReplayGraphicsLayerAccessor?,
            parent: RenderNodeParent,
        ): MutableList<ViewNode> {
            val entries = context.entries[layer] ?: emptyList()
            return entries.map { entry ->
                when (entry) {
                    is CompositeRecord ->
                        LayerRenderable(entry.ownedLayer, entry.graphicsLayer, context, entry.privacyHash, entry.x, entry.y, parent)
                    is InteropRecord -> ViewNodeInfo(entry.view, parent, entry.commandTag, entry.x, entry.y, null, 96)
                    is LayerRecord -> BlockedViewItem(entry.info, entry.x, entry.y, entry.width, entry.height, parent)
                }
            }.toMutableList()
        }
    }
}
