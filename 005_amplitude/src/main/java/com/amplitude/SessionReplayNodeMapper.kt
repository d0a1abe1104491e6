/*
 * Turns one Compose layout node, wrapped with context from its parent, into a ViewNode for session
 * replay. It attaches that ViewNode to the parent and returns it together with the child work
 * items, so a caller can walk the UI tree one node at a time. mapLayoutInfo reads the modifier
 * list in a single pass to gather alpha, a text tag, layout id, scroll offsets, keyboard type and
 * a text-only flag. It then decides masking, compares modifier hash lists against
 * modifierHashCache to decide whether a cached layer thumbnail can be reused, and finds draw nodes
 * in the modifier node chain through findDrawModifierNode. State that persists between frames
 * lives in renderCache (node ids, thumbnails, privacy config) and modifierHashCache; internal
 * Compose members are read directly where possible, with reflection as the fallback.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.amplitude

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.text.input.internal.CoreTextFieldSemanticsModifier
import androidx.compose.runtime.collection.MutableVector
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.layout.LayoutInfo
import androidx.compose.ui.layout.boundsInParent
import androidx.compose.ui.node.DelegatingNode
import androidx.compose.ui.node.DrawModifierNode
import androidx.compose.ui.node.InteroperableComposeUiNode
import androidx.compose.ui.node.LayoutNode
import androidx.compose.ui.platform.InspectableValue
import androidx.compose.ui.semantics.SemanticsModifier
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.input.KeyboardType

import com.amplitude.android.sessionreplay.config.MaskLevel
import com.amplitude.common.Logger

import java.util.concurrent.CancellationException

/**
 * Holds no per-node state of its own; everything that must survive between frames goes through
 * renderCache and modifierHashCache, so one instance can map many nodes in sequence.
 */
internal class SessionReplayNodeMapper(
    private val logger: LoggerWrapper,
    private val renderCache: PixelCopyCapturer,
    private val modifierHashCache: WeakRegistry,
) {

    /**
     * Returns EMPTY_RESULT for skipped nodes. Otherwise it returns the new ViewNode plus a list
     * that is empty for hidden nodes, a single AndroidViewWrapper for interop views, or one
     * LayoutInfoWrapper per child layout node.
     */
    @Suppress("RestrictedApi")
    fun mapLayoutInfo(
        wrapper: LayoutInfoWrapper,
    ): Pair<ViewNode?, List<Any>> {
        val layoutInfo = wrapper.layoutInfo

        // Skip detached/unplaced/zero-size nodes
        if (!layoutInfo.isAttached || !layoutInfo.isPlaced) return EMPTY_RESULT
        // Because this returns before addChild and before any children are produced, a zero-size
        // node and its whole subtree are left out of the tree.
        if (layoutInfo.width <= 0 || layoutInfo.height <= 0) return EMPTY_RESULT

        // Stable node ID for consistent diffing across frames
        val identityHash = System.identityHashCode(layoutInfo)
        // The first sighting of a LayoutInfo instance takes the next counter value and stores it,
        // and later frames look the same instance up again. This keeps nodeId constant for as long
        // as the object lives.
        val nodeId = renderCache.mapFactory[identityHash]
            ?: DigestHolder.idCounter.incrementAndGet().also { renderCache.mapFactory[identityHash] = it }

        val parent = wrapper.viewNode
        val modifiers = layoutInfo.modifierInfo

        // Bounds
        val nodeCoords = layoutInfo.coordinates
        val layoutBounds = nodeCoords.boundsInParent()
        // The first modifier's coordinates are the outermost ones; with no modifiers this falls
        // back to the plain layout bounds.
        val modifiedBounds = modifiers.firstOrNull()?.coordinates?.boundsInParent() ?: layoutBounds
        // Worked example: layout topLeft (10,10) and outer modifier topLeft (4,4) give (6,6). This
        // value is handed to every child wrapper.
        val clippingRect = layoutBounds.topLeft - modifiedBounds.topLeft
        // wrapper.offset comes from the parent's mapping, so positions accumulate down the tree.
        val bounds =
            (if (modifiers.isNotEmpty()) modifiedBounds else layoutBounds).translate(wrapper.offset)

        // Reset accumulators for this node
        var accAlpha = parent.alpha
        var textValue: String? = null
        var layoutId: String? = null
        var layerScrollX = 0
        var layerScrollY = 0
        var accKeyboardType: KeyboardType? = null
        var isTextOnlyComposable = false

        // Single pass: process modifiers, build ModifierData list.
        val modifierDataList = ArrayList<ModifierData>(modifiers.size)
        for (modInfo in modifiers) {
            val modifier = modInfo.modifier
            val inspectable = modifier as? InspectableValue
            val hash = modifier.hashCode()
            var graphicsLayer: GraphicsLayerScope? = null

            // The null check means only the first NamedModifier sets the tag; later ones are
            // ignored.
            if (textValue == null && modifier is NamedModifier) {
                textValue = modifier.name
            }

            // ── Inspectable value extraction ──
            if (inspectable != null) {
                // Modifiers are told apart by their inspector name, and any name not listed here
                // only contributes its hash and ModifierData.
                when (inspectable.nameFallback) {
                    "graphicsLayer" -> {
                        // Convert ValueElements to a map once, use for all lookups.
                        val named = inspectable.inspectableElements.associate { it.name to it.value }
                        @Suppress("UNCHECKED_CAST")
                        val block = named["block"] as? (GraphicsLayerScope.() -> Unit)
                        if (block != null) {
                            graphicsLayer = GraphicsLayerScope().apply(block)
                        } else {
                            val c = GraphicsLayerScope()
                            c.alpha = (named["alpha"] as? Float) ?: 1f
                            c.translationX = (named["translationX"] as? Float) ?: 0f
                            c.translationY = (named["translationY"] as? Float) ?: 0f
                            graphicsLayer = c
                        }
                    }

                    "TextStringSimpleElement" -> isTextOnlyComposable = true

                    "CoreTextFieldSemanticsModifier" -> {
                        // If the modifier is not that concrete type, no keyboard type is taken
                        // here and only a warning is logged.
                        val imeOptions =
                            (modInfo.modifier as? CoreTextFieldSemanticsModifier)?.imeOptions
                        if (imeOptions != null) {
                            accKeyboardType = imeOptions.keyboardType
                        } else {
                            logger.warn { "Unable to extract ImeOptions from CoreTextFieldSemanticsModifier" }
                        }
                    }

                    "layoutId" -> layoutId = inspectable.valueOverride as? String

                    "semantics" -> {
                        // The null check lets an earlier text-field modifier win. A later
                        // CoreTextFieldSemanticsModifier still overwrites Unspecified, because
                        // that branch has no such check.
                        if (accKeyboardType == null) {
                            val semantics =
                                (inspectable as? SemanticsModifier)?.semanticsConfiguration
                            if (semantics != null &&
                                semantics.getOrNull(SemanticsProperties.EditableText) != null
                            ) {
                                accKeyboardType = KeyboardType.Unspecified
                            }
                        }
                    }

                    "scroll", "layoutInScroll" -> {
                        val named = inspectable.inspectableElements.associate { it.name to it.value }
                        // When isVertical is absent it defaults to horizontal. If several scroll
                        // modifiers are present, the last one seen for each axis wins.
                        val isVertical = (named["isVertical"] as? Boolean) ?: false
                        val scrollState = named["state"] as? ScrollState
                        if (scrollState != null) {
                            if (isVertical) {
                                layerScrollY = scrollState.value
                            } else {
                                layerScrollX = scrollState.value
                            }
                        }
                    }
                }
            }

            modifierDataList.add(
                ModifierData(
                    modifierInfo = modInfo,
                    hash = hash,
                    inspectableValue = inspectable,
                    graphicsLayerScope = graphicsLayer,
                ),
            )

            // Runs after the data is recorded, so only accAlpha is affected, not the stored scope.
            graphicsLayer?.let { accAlpha *= it.alpha }
        }

        val resolvedLayoutId = layoutId ?: "unknown"
        // Nodes without their own tag inherit the parent's
        val resolvedTextValue = textValue ?: parent.textValue
        // The tag is inherited from the parent, so every descendant of an "amp-block" node without
        // its own tag is also disposable.
        val isDisposableNode = resolvedTextValue == "amp-block"

        // Interop view (Android View inside Compose)
        val androidView =
            (layoutInfo as? InteroperableComposeUiNode)?.interopView

        // Build ViewNode
        val curNode = ViewNode(
            nodeId = nodeId,
            layoutId = resolvedLayoutId,
            isDisposable = isDisposableNode,
            left = bounds.left.toInt(),
            top = bounds.top.toInt(),
            scrollX = layerScrollX,
            scrollY = layerScrollY,
            width = bounds.width.toInt(),
            height = bounds.height.toInt(),
            textValue = resolvedTextValue,
            lineHeight = parent.lineHeight,
            alpha = accAlpha,
        )
        // The node is attached before the hidden check, so hidden nodes remain in the tree; only
        // their children are not visited.
        parent.addChild(curNode)

        if (curNode.isHidden) return curNode to emptyList()

        // ── Android View interop: no render cache or mask cache ──
        if (androidView != null) {
            // An interop node yields only its Android view, and its Compose child layout nodes are
            // not wrapped here.
            return curNode to listOf(
                AndroidViewWrapper(
                    view = androidView,
                    parent = curNode,
                    index = 4,
                ),
            )
        }

        // ── Modifier hash diffing ──
        val modifierKeyHashCodes = modifierDataList.map { it.hash }
        // The first time a node is seen it is compared with an empty list, so it counts as changed
        // unless it has no modifiers.
        val cachedHashCodes = modifierHashCache.entries.getOrPut(layoutInfo) { emptyList() }
        // List equality compares hashes element by element in order, so reordering modifiers also
        // counts as a change.
        val modifiersChanged = cachedHashCodes != modifierKeyHashCodes

        if (modifiersChanged && logger.isLoggable(Logger.LogMode.DEBUG)) {
            // Runs only at debug level and logs at most once per node, at the first differing
            // index within the cached list's length.
            for (i in cachedHashCodes.indices) {
                if (i >= modifierKeyHashCodes.size || cachedHashCodes[i] != modifierKeyHashCodes[i]) {
                    logger.debug("Modifier hash changed for node: $nodeId, layoutInfo: $layoutInfo, modifiers: ${modifiers.map { it.modifier }} ")
                    break
                }
            }
        }
        if (modifiersChanged) {
            // Stores the new list so the next frame compares against this one.
            modifierHashCache.entries[layoutInfo] = modifierKeyHashCodes
        }

        // ── Node capture ──
        var hasDrawModifier = false
        // Any failure reading the modifier key becomes null, so no draw nodes are found.
        // CancellationException is rethrown so cancellation still propagates.
        val modifierKey = try {
            ModifierKeyFields.modifierKeyField?.get(layoutInfo)
        } catch (t: Throwable) {
            if (t is CancellationException) throw t
            null
        }

        val headNode = if (modifierKey != null) {
            try {
                NodeChainFields.elementField?.get(modifierKey) as? Modifier.Node
            } catch (t: Throwable) {
                if (t is CancellationException) throw t
                null
            }
        } else {
            null
        }

        // Follows child links from the head of the chain to its end; the result is empty when no
        // head was read.
        val allNodes = generateSequence(headNode) { node -> node.child }.toList()

        // Pairs modifiers and chain nodes by position. zip stops at the shorter list, so extra
        // entries on either side are dropped.
        val nodeCaptureJobs = modifierDataList.zip(allNodes) { modifierData, node ->
            val drawNode = findDrawModifierNode(node)
            if (drawNode != null) {
                hasDrawModifier = true
            }
            ModifierNodeData(modifierData, drawNode)
        }

        // When this node has no text-field signal, it inherits the parent's keyboard type, which
        // then also passes to its children.
        val effectiveKeyboardType = accKeyboardType ?: wrapper.keyboardType
        val privacyConfig = renderCache.privacyConfig
        // Explicit "amp-unmask" or "amp-mask" tags override the level. For example, under LIGHT a
        // field with keyboard type Text stays unmasked while an Email field is masked; under
        // CONSERVATIVE plain text-only composables are masked too.
        val layerMasked = when (resolvedTextValue) {
            "amp-unmask" -> false
            "amp-mask" -> true
            else -> when (privacyConfig.maskLevel) {
                // With no mask level configured, untagged nodes are never masked.
                null -> false
                MaskLevel.LIGHT -> effectiveKeyboardType != null &&
                    (
                        effectiveKeyboardType == KeyboardType.Phone ||
                            effectiveKeyboardType == KeyboardType.Password ||
                            effectiveKeyboardType == KeyboardType.NumberPassword ||
                            effectiveKeyboardType == KeyboardType.Email
                        ) &&
                    !isTextOnlyComposable
                MaskLevel.MEDIUM -> effectiveKeyboardType != null && !isTextOnlyComposable
                MaskLevel.CONSERVATIVE -> effectiveKeyboardType != null || isTextOnlyComposable
            }
        }

        // ── Layer capture + mask cache (only when draw modifiers present) ──
        if (hasDrawModifier) {
            // Everything a later capture needs is gathered here, including the paired modifier and
            // draw nodes and the masking decision as parentMasked.
            val layerData = LayerData(
                identityHash = curNode.layoutId,
                width = curNode.width,
                height = curNode.height,
                density = layoutInfo.density,
                layoutDirection = layoutInfo.layoutDirection,
                topLeftOffset = modifiedBounds.topLeft,
                modifiers = nodeCaptureJobs,
                lineHeight = parent.lineHeight,
                parentMasked = layerMasked,
            )

            // Reuse the cached thumbnail while size and modifiers are unchanged.
            val existing = renderCache.bitmapCache[curNode.nodeId] as? LayerThumbnail
            // A thumbnail is reused only when width, height and the modifier hashes all match. Any
            // difference replaces the cache entry with a new pending capture.
            if (existing != null &&
                existing.width == curNode.width &&
                existing.height == curNode.height &&
                !modifiersChanged
            ) {
                curNode.viewAttributes.layerThumbnail = existing
            } else {
                val newThumb = LayerThumbnail(
                    pendingCapture = layerData,
                    logger = renderCache.logger,
                )
                renderCache.bitmapCache[curNode.nodeId] = newThumb
                curNode.viewAttributes.layerThumbnail = newThumb
            }
        }

        // ── Child LayoutInfoWrapper creation ──
        val childWrappers = try {
            (layoutInfo as LayoutNode).zSortedChildren.asMutableList()
                .map { child ->
                    LayoutInfoWrapper(
                        child,
                        curNode,
                        wrapper.parentDecorator,
                        clippingRect,
                        effectiveKeyboardType,
                    )
                }
        } catch (t: Throwable) {
            // Reached when the cast or the direct member access fails. It then reads the same
            // children through reflection, and if that also fails the node gets no children.
            val children = try {
                @Suppress("UNCHECKED_CAST")
                ModifierKeyFields.zSortedChildrenField?.get(layoutInfo) as? MutableVector<LayoutInfo>
            } catch (t2: Throwable) {
                if (t2 is CancellationException) throw t2
                null
            }
            children?.asMutableList()?.map { child ->
                LayoutInfoWrapper(
                    child,
                    curNode,
                    wrapper.parentDecorator,
                    clippingRect,
                    effectiveKeyboardType,
                )
            } ?: emptyList()
        }

        // Children are returned rather than visited here, so the caller controls the traversal
        // order and depth.
        return curNode to childWrappers
    }

    /**
     * excludedNodeNames and findDrawModifierNode are private helpers used only by mapLayoutInfo.
     */
    companion object {

        // Draw nodes that are never captured.
        private val excludedNodeNames = setOf(
            "SharedBoundsNode",
            "HazeEffectNode",
            "HazeSourceNode",
            "MarqueeModifierNode",
        )

        /**
         * Finds the DrawModifierNode behind [node], descending through DelegatingNode delegates.
         * Excluded node types and BackwardsCompatNode wrappers whose kind set is not 4 yield null.
         *
         * @return the DrawModifierNode, or null if not found
         */
        private fun findDrawModifierNode(node: Modifier.Node): DrawModifierNode? {
            if (node is DrawModifierNode) {
                // Matching is done on the class simple name, so any class with one of these names
                // is excluded, whatever its package.
                val simpleName = node.node.javaClass.simpleName
                if (simpleName in excludedNodeNames) return null
                if (simpleName == "BackwardsCompatNode") {
                    // Internal accessor first, reflection as fallback.
                    val kindSet: Int? = try {
                        node.node.kindSet
                    } catch (t: Throwable) {
                        val inner = node.node
                        try {
                            ModifierNodeReader.kindSetField?.get(inner) as? Int
                        } catch (t2: Throwable) {
                            if (t2 is CancellationException) throw t2
                            null
                        }
                    }
                    // Any other value, including null when both reads fail, rejects the wrapper.
                    if (kindSet != 4) return null
                }
                return node
            }
            // Nodes that neither draw nor delegate end the search.
            if (node !is DelegatingNode) return null
            // Internal accessor first, reflection as fallback.
            val delegate: Modifier.Node? = try {
                node.delegate
            } catch (t: Throwable) {
                try {
                    ModifierNodeReader.delegateField?.get(node) as? Modifier.Node
                } catch (t2: Throwable) {
                    if (t2 is CancellationException) throw t2
                    null
                }
            }
            // Only the single delegate link is followed recursively, so the search goes down one
            // chain until it reaches a draw node or runs out.
            return if (delegate != null) findDrawModifierNode(delegate) else null
        }
    }
}
