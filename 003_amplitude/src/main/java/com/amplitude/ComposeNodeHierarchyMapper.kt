/*
 * Turns one Compose layout node into a ComposeNodeData record, attaches it to its parent, and
 * returns the entries the caller should visit next, so the caller walks the tree by passing each
 * returned HierarchyNode back into buildNodeTree. While doing this it scans the node's modifier
 * chain for a tag, a layoutId label, scroll offsets, text and keyboard hints, and graphicsLayer
 * alpha. State is shared across passes through viewCache (node ids, privacy config, composition
 * holders) and nodeCache (the last modifier hashes per layout). Nodes that have draw modifiers get
 * a CompositionDataHolder, which is rebuilt only when their size or modifiers change.
 */
package com.amplitude

import android.view.View
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.text.input.internal.CoreTextFieldSemanticsModifier
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.layout.LayoutInfo
import androidx.compose.ui.layout.ModifierInfo
import androidx.compose.ui.layout.boundsInParent
import androidx.compose.ui.node.DelegatingNode
import androidx.compose.ui.node.DrawModifierNode
import androidx.compose.ui.node.InteroperableComposeUiNode
import androidx.compose.ui.platform.InspectableValue
import androidx.compose.ui.semantics.SemanticsModifier
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.input.KeyboardType
import com.amplitude.common.Logger

/**
 * Builds [ComposeNodeData] for one Compose layout node and returns the entries for its children.
 *
 * Only nodes that are attached, placed and have a non-zero size are mapped.
 * Alpha is composed multiplicatively along the hierarchy path — graphicsLayer scope
 * provides the local alpha, multiplied into the value inherited from the parent.
 */
@Suppress("VariableNaming")
class ComposeNodeHierarchyMapper(private val logger: ReplayLogger, private val viewCache: RequestContext, private val nodeCache: ViewRegistry) {
    /**
     * Returns NodeTreeResult.EMPTY for skipped nodes and no children for empty nodes. For interop
     * nodes it returns a single InteropViewHolder, so callers must handle both HierarchyNode and
     * InteropViewHolder entries in the list. Each child entry carries minusOffset and the resolved
     * keyboard type.
     */
    fun buildNodeTree(hierarchyNode: HierarchyNode): Pair<ComposeNodeData?, List<Any>> {
        val layoutInfo: LayoutInfo = hierarchyNode.layoutInfo
        if (!layoutInfo.isAttached || !layoutInfo.isPlaced || layoutInfo.width <= 0 || layoutInfo.height <= 0) {
            return NodeTreeResult.EMPTY
        }

        // The id is keyed by the identity hash of this LayoutInfo instance, so the same instance
        // keeps its id across passes; getOrPut calls nextId only on first sight.
        val nodeId: Int =
            viewCache.nodeIds.getOrPut(System.identityHashCode(layoutInfo)) { IdGenerator.nextId() }
        val parent: ComposeNodeData = hierarchyNode.parent
        val modifierInfos: List<ModifierInfo> = layoutInfo.modifierInfo
        var alpha: Float = parent.alpha()

        // Bounds
        val nodeBounds: Rect = layoutInfo.coordinates.boundsInParent()
        // Uses the first (outermost) modifier's coordinates and falls back to the node's own
        // bounds when there are no modifiers or no coordinates.
        val modifierBounds: Rect = modifierInfos.firstOrNull()?.coordinates?.boundsInParent() ?: nodeBounds
        var scrollX = 0
        var scrollY = 0

        // This offset is handed to every child at the end. For example, a node at (10,20) whose
        // first modifier sits at (4,20) gives children an offset of (6,0).
        val minusOffset: Offset = nodeBounds.topLeft - modifierBounds.topLeft
        val _rect: Rect = if (modifierInfos.isNotEmpty()) modifierBounds else nodeBounds
        // When modifiers exist, the recorded rect is the outermost modifier's bounds, shifted by
        // the offset this node received from its parent.
        val translatedBounds: Rect = _rect.translate(hierarchyNode.offset)
        var type: KeyboardType? = null
        var isText = false
        var tagFromModifier: String? = null
        var label: String? = null

        // The mapping runs in modifier order and sets tag, scroll, isText, label and type as side
        // effects. Only the graphicsLayer case yields a layer scope; every other case yields null.
        val modifierDataList: List<ModifierData> = modifierInfos.map { info ->
            val modifier: Modifier = info.modifier
            val value: InspectableValue? = modifier as? InspectableValue
            val hashCode = modifier.hashCode()
            // The first ReplayTagModifier in the chain wins, because later ones are ignored once
            // the tag is set.
            if (tagFromModifier == null && modifier is ReplayTagModifier) {
                tagFromModifier = modifier.tag
            }
            val layerScope: GraphicsLayerScope? =
                when {
                    value == null -> null
                    value.nameFallback == "graphicsLayer" -> {
                        val elements: Map<String, Any?> =
                            value.inspectableElements.map { it.name to it.value }.toMap()
                        @Suppress("UNCHECKED_CAST")
                        val function1 = elements["block"] as? (GraphicsLayerScope) -> Unit
                        if (function1 != null) {
                            GraphicsLayerScope().apply { function1(this) }
                        } else {
                            GraphicsLayerScope().apply {
                                this.alpha = elements["alpha"] as? Float ?: 1.0f
                                translationX = elements["translationX"] as? Float ?: 0.0f
                                translationY = elements["translationY"] as? Float ?: 0.0f
                            }
                        }
                    }

                    value.nameFallback == "scroll" || value.nameFallback == "layoutInScroll" -> {
                        val elements: Map<String, Any?> =
                            value.inspectableElements.map { it.name to it.value }.toMap()
                        val scrollState: ScrollState? = elements["state"] as? ScrollState
                        // A missing or non-Boolean isVertical counts as horizontal. A vertical and
                        // a horizontal scroll modifier can set both axes; a later modifier on the
                        // same axis overwrites an earlier one.
                        if ((elements["isVertical"] as? Boolean) ?: false) {
                            if (scrollState != null) {
                                scrollY = scrollState.value
                            }
                            null
                        } else {
                            if (scrollState != null) {
                                scrollX = scrollState.value
                            }
                            null
                        }
                    }

                    value.nameFallback == "TextStringSimpleElement" -> {
                        isText = true
                        null
                    }

                    value.nameFallback == "layoutId" -> {
                        // Only a String valueOverride becomes the label, and a later layoutId
                        // replaces an earlier one.
                        label = value.valueOverride as? String
                        null
                    }

                    // Capture keyboardType from the Modifier instance
                    value.nameFallback == "CoreTextFieldSemanticsModifier" -> {
                        val textFieldModifier = info.modifier as? CoreTextFieldSemanticsModifier
                        val imeOptions = textFieldModifier?.imeOptions
                        if (imeOptions != null) {
                            type = imeOptions.keyboardType
                        } else {
                            val msg = "Unable to extract ImeOptions from CoreTextFieldSemanticsModifier"
                            logger.logger?.warn(msg)
                        }
                        null
                    }
                    // This case is tried only while no type is known. Because the text-field case
                    // above has no such condition, a later CoreTextFieldSemanticsModifier can
                    // still replace Unspecified with the real keyboard type.
                    value.nameFallback == "semantics" && type == null -> {
                        val semanticsModifier = value as? SemanticsModifier
                        val semantics = semanticsModifier?.semanticsConfiguration
                        val isEditable =
                            semantics?.getOrNull(SemanticsProperties.EditableText) != null
                        if (isEditable) {
                            // editable text without a known keyboard type is treated as Unspecified
                            type = KeyboardType.Unspecified
                        }
                        null
                    }

                    else -> null
                }

            ModifierData(info, hashCode, value, layerScope)
        }

        // Modifiers without a layer scope contribute a factor of 1. With a parent alpha of 0.8 and
        // two graphicsLayer alphas of 0.5 each, the result is 0.8 × 0.5 × 0.5 = 0.2.
        alpha = modifierDataList.fold(alpha) { acc, data -> acc * (data.layerScope?.alpha ?: 1f) }

        // Without a ReplayTagModifier, the tag falls back to parent.name().
        val tag: String = tagFromModifier ?: parent.name()
        val layouIdString: String = label ?: "unknown"
        // isMasked is true exactly when the tag equals "amp-block"; this is independent of the
        // privacy-config check further down.
        val masked = tag == "amp-block"
        val interopView: View? = (layoutInfo as? InteroperableComposeUiNode)?.interopView
        val current = ComposeNodeData(
            compositionId = nodeId,
            layoutId = layouIdString,
            isMasked = masked,
            x = translatedBounds.left.toInt(),
            y = translatedBounds.top.toInt(),
            width = translatedBounds.width.toInt(),
            height = translatedBounds.height.toInt(),
            scrollX = scrollX,
            scrollY = scrollY,
            tag = tag,
            density = parent.density(),
            alpha = alpha
        )
        // The node is added to its parent before the early returns, so empty and interop nodes
        // still appear under their parent.
        parent.addChild(current)

        // Empty nodes are recorded but get no child walk, no modifier-hash caching and no draw
        // data.
        if (current.isEmptyNode) {
            return Pair(current, emptyList())
        }

        // An interop node returns its holder instead of its Compose children, and it skips the
        // cache update and draw handling below.
        if (interopView != null) {
            // Node belongs to an interoperability compose/native View.
            return current to listOf(InteropViewHolder(interopView, current))
        }

        // Check if modifiers changed, update cache
        val modifierHashCodes = modifierDataList.map { it.modifierHash }
        val oldHashCodes: List<Int> = nodeCache.getExisting(layoutInfo)
        // List equality compares values in order, so reordered modifiers also count as a change.
        val modifiersChanged = oldHashCodes != modifierHashCodes

        // with debug logging, report the node once at the first differing hash
        if (modifiersChanged && logger.isLoggable(Logger.LogMode.DEBUG)) {
            for (index in oldHashCodes.indices) {
                if (index >= modifierHashCodes.size || oldHashCodes[index] != modifierHashCodes[index]) {
                    logger.debug(
                        "Modifier hash changed for node: $nodeId, layoutInfo: $layoutInfo," +
                            " modifiers: ${modifierInfos.map { it.modifier }} "
                    )
                    break
                }
            }
        }
        if (modifiersChanged) {
            // The new hashes are stored only on change, so the next pass compares against the
            // latest chain.
            nodeCache.put(layoutInfo, modifierHashCodes)
        }

        // Pair each modifier with the node of the node chain at the same position
        val head: Modifier.Node? = layoutInfo.headModifierNodeOrNull()
        // Walks the node chain from head through childOrNull. The zip below stops at the shorter
        // of the two lists, so any unmatched modifiers or nodes get no draw data.
        val nodeList = generateSequence(head) { it.childOrNull() }.toList()
        var hasDrawModifiers = false

        val drawModifiersData = modifierDataList.zip(nodeList).map { (data, node) ->
            val drawModifier: DrawModifierNode? = node.findDrawModifierNode()
            if (drawModifier != null) {
                hasDrawModifiers = true
            }
            ModifierDrawData(data, drawModifier)
        }

        // If no keyboard type was found on this node, the one handed down by the parent's
        // HierarchyNode is used, so descendants of a text field keep it.
        if (type == null) {
            type = hierarchyNode.keyboardType
        }
        // The privacy decision takes the tag, the resolved keyboard type and whether a text
        // element was seen.
        val isCurrentNodeMasked: Boolean = viewCache.privacyConfig.isNodeMasked(tag, type, isText)

        if (hasDrawModifiers) {
            val wrapper: ViewHolder = current.wrapper()
            val compositionId: Int = current.compositionId()
            val width: Int = current.width()
            val height: Int = current.height()
            val newCompositionData = CompositionData(
                current.tag(),
                width,
                height,
                layoutInfo.density,
                layoutInfo.layoutDirection,
                modifierBounds.topLeft,
                drawModifiersData,
                parent.density(),
                isCurrentNodeMasked
            )
            // the cached holder is reused only while size and modifiers are unchanged
            var holder = viewCache.compositionHolders.get(compositionId) as? CompositionDataHolder
            // A new holder replaces the cached one when none exists, when its width or height
            // differs, or when the modifier hashes changed; otherwise the existing holder is kept.
            if (holder == null ||
                holder.width != width ||
                holder.height != height ||
                modifiersChanged
            ) {
                holder = CompositionDataHolder(newCompositionData, viewCache.renderContext)
                viewCache.compositionHolders.put(compositionId, holder)
            }
            wrapper.compositionData = holder
        }

        // Children come in z-sorted order. Each child gets this node as its parent, the same
        // hierarchy context, minusOffset as its offset, and the resolved type.
        return current to layoutInfo.zSortedChildrenOrEmpty().map {
            HierarchyNode(it, current, hierarchyNode.hierarchyContext, minusOffset, type)
        }
    }

    /**
     * Returns this node when it is a DrawModifierNode that is not excluded, or searches
     * recursively through the delegate of a DelegatingNode; any other node yields null.
     */
    private fun Modifier.Node.findDrawModifierNode(): DrawModifierNode? {
        return when (this) {
            is DrawModifierNode -> {
                // Exclusion is by exact Java simple class name of node, so a class with a
                // different name is never skipped by this check.
                val simpleName = node::class.java.simpleName
                if (simpleName in skippedNodeNames) {
                    null
                } else if (simpleName == "BackwardsCompatNode") {
                    // a BackwardsCompatNode only counts when its kind set is exactly 4
                    val kindSet = node.kindSetOrNull()
                    // A BackwardsCompatNode qualifies only when kindSetOrNull returns exactly 4; a
                    // null result or any other value excludes it.
                    if (kindSet == 4) {
                        this
                    } else {
                        null
                    }
                } else {
                    this
                }
            }

            is DelegatingNode -> {
                // Only the single delegate returned by delegateOrNull is followed, and a null
                // delegate ends the search with null.
                val delegate = this.delegateOrNull()
                delegate?.findDrawModifierNode()
            }

            else -> {
                null
            }
        }
    }

    /**
     * The skip set lives in the companion, so every mapper instance shares one copy.
     */
    companion object {

        /**
         * Nodes that are skipped when searching for draw modifier nodes.
         */
        private val skippedNodeNames = setOf(
            "SharedBoundsNode",
            "HazeEffectNode",
            "HazeSourceNode",
            "MarqueeModifierNode"
        )
    }
}
