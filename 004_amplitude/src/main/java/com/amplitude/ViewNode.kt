/*
 * Models one element of a captured view tree, registered with its superclass as an element-kind
 * node whose id comes from nodeId at construction. Trees are built with addChild, which records
 * parent and next-sibling ids on the nodes themselves, so those links stay consistent only when
 * children go through it. copy gives a childless, detached node for rebuilding a tree. equals and
 * hashCode compare every property down the whole subtree, and resolveText fills renderedText from
 * transientProps once a ViewCache is available.
 */
package com.amplitude

import android.graphics.Matrix

/**
 * Represents a view node in the hierarchy.
 */
class ViewNode(
    var nodeId: Int,
    var className: String,
    var viewName: String? = null,
    var timestamp: Long? = null,
    var label: String? = null,
    var visible: Boolean = false,
    val tagName: String = "div",
    val x: Int,
    val y: Int,
    val scale: Float = 0.0f,
    val width: Int,
    val height: Int,
    var scrollX: Int = 0,
    var scrollY: Int = 0,
    var transform: Matrix? = null,
    var backgroundColor: Int? = null,
    val text: String? = null,
    var parentIndex: Int? = null,
    var childNodes: MutableList<ViewNode> = mutableListOf(),
    var clipped: Boolean = false,
    var opacity: Float? = null,
    val rotation: Float = 1.0f,
    var zIndex: Int? = null,
    var style: RoundedOutlineSource? = null,
    var layerIndex: Int? = null,
    @Transient var renderedText: String? = null,
    @Transient val transientProps: TransientProps = TransientProps()
) : IdentifiedNode(id = nodeId, type = NodeKind.Element.value) {

    /**
     * Set after construction rather than through the constructor, so copy leaves it null on the
     * new node even though equals and hashCode include it.
     */
    var borderRadius: TLBR? = null
    var borderWidth: TLBR? = null

    // Id of the next sibling, set when a later sibling is added to the parent
    var nextIndex: Int? = null

    // Copies the node with an empty child list and fresh transient props
    fun copy(): ViewNode {
        // The original's children keep their parentIndex, which also equals the copy's id, until
        // they are added to another node.
        val childNodes = mutableListOf<ViewNode>()
        val bounds = TransientProps()

        // transform and style are handed over as the same objects, so the copy shares them with
        // the original; borderRadius, borderWidth and nextIndex are not constructor parameters and
        // start null.
        return ViewNode(
            nodeId = nodeId,
            className = className,
            viewName = viewName,
            timestamp = timestamp,
            label = label,
            visible = visible,
            tagName = tagName,
            x = x,
            y = y,
            scale = scale,
            width = width,
            height = height,
            scrollX = scrollX,
            scrollY = scrollY,
            transform = transform,
            backgroundColor = backgroundColor,
            text = text,
            parentIndex = parentIndex,
            childNodes = childNodes,
            clipped = clipped,
            opacity = opacity,
            rotation = rotation,
            zIndex = zIndex,
            style = style,
            layerIndex = layerIndex,
            renderedText = renderedText,
            transientProps = bounds
        )
    }

    /**
     * Keeps sibling links as a chain: with child A (id 5) already present, adding B (id 7) sets
     * A.nextIndex to 7 and B.parentIndex to this node's id, while B.nextIndex is left as it was.
     */
    fun addChild(child: ViewNode) {
        child.parentIndex = this.id

        // Must be read before add, since afterwards lastOrNull would return child itself; adding
        // the same child twice therefore points its nextIndex at its own id.
        val last = this.childNodes.lastOrNull()
        last?.let {
            last.nextIndex = child.id
        }

        this.childNodes.add(child)
    }

    override fun toString(): String {
        return "[$className $viewName] [xy=$x,$y] [wh=$width}x$height]"
    }

    /**
     * Hashes every mutable field plus the whole child list, so a node's hash changes after any
     * edit or any addChild below it; nodes held in hash-based collections must not be mutated.
     */
    override fun hashCode(): Int {
        var result = nodeId.hashCode()
        result = 31 * result + className.hashCode()
        result = 31 * result + (viewName?.hashCode() ?: 0)
        result = 31 * result + (timestamp?.hashCode() ?: 0)
        result = 31 * result + (label?.hashCode() ?: 0)
        result = 31 * result + visible.hashCode()
        result = 31 * result + tagName.hashCode()
        result = 31 * result + x.hashCode()
        result = 31 * result + y.hashCode()
        result = 31 * result + scale.hashCode()
        result = 31 * result + width.hashCode()
        result = 31 * result + height.hashCode()
        result = 31 * result + scrollX.hashCode()
        result = 31 * result + scrollY.hashCode()
        result = 31 * result + (transform?.hashCode() ?: 0)
        result = 31 * result + (borderRadius?.hashCode() ?: 0)
        result = 31 * result + (borderWidth?.hashCode() ?: 0)
        result = 31 * result + (backgroundColor?.hashCode() ?: 0)
        result = 31 * result + (text?.hashCode() ?: 0)
        result = 31 * result + (parentIndex?.hashCode() ?: 0)
        result = 31 * result + (nextIndex?.hashCode() ?: 0)
        // List hashCode calls hashCode on each child, so the cost grows with the size of the
        // subtree.
        result = 31 * result + childNodes.hashCode()
        result = 31 * result + clipped.hashCode()
        result = 31 * result + (opacity?.hashCode() ?: 0)
        result = 31 * result + rotation.hashCode()
        result = 31 * result + (zIndex?.hashCode() ?: 0)
        result = 31 * result + (style?.hashCode() ?: 0)
        result = 31 * result + (layerIndex?.hashCode() ?: 0)
        result = 31 * result + (renderedText?.hashCode() ?: 0)
        result = 31 * result + transientProps.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ViewNode) return false
        if (nodeId != other.nodeId) return false
        if (className != other.className) return false
        if (viewName != other.viewName) return false
        if (timestamp != other.timestamp) return false
        if (label != other.label) return false
        if (visible != other.visible) return false
        if (tagName != other.tagName) return false
        if (x != other.x) return false
        if (y != other.y) return false
        // compareTo on Float uses the total order that matches Float.hashCode, so NaN equals NaN
        // and 0.0 differs from -0.0.
        if (scale.compareTo(other.scale) != 0) return false
        if (width != other.width) return false
        if (height != other.height) return false
        if (scrollX != other.scrollX) return false
        if (scrollY != other.scrollY) return false
        if (transform != other.transform) return false
        if (borderRadius != other.borderRadius) return false
        if (borderWidth != other.borderWidth) return false
        if (backgroundColor != other.backgroundColor) return false
        if (text != other.text) return false
        if (parentIndex != other.parentIndex) return false
        if (nextIndex != other.nextIndex) return false
        // Compares children in order, recursing through equals on each descendant.
        if (childNodes != other.childNodes) return false
        if (clipped != other.clipped) return false
        if (opacity != other.opacity) return false
        if (rotation.compareTo(other.rotation) != 0) return false
        if (zIndex != other.zIndex) return false
        if (style != other.style) return false
        if (layerIndex != other.layerIndex) return false
        if (renderedText != other.renderedText) return false
        if (transientProps != other.transientProps) return false
        return true
    }

    fun show() {
        this.visible = true
    }

    fun resolveText(
        logger: DiagnosticLogger,
        viewCache: ViewCache
    ) {
        // If no textBitmapKey is set, renderedText becomes null, clearing any earlier value.
        this.renderedText = this.transientProps.textBitmapKey?.resolveKey(logger, viewCache)
    }
}
