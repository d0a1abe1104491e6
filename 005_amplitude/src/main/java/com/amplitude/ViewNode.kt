package com.amplitude

import android.graphics.Matrix

/**
 * Represents a node in the view hierarchy tree for Session Replay rendering.
 *
 * @property nodeId Identifier of this node.
 * @property tagName HTML-like tag name for the view (e.g., "div").
 * @property className The class name of the view, if any.
 * @property idAttribute The id attribute of the view, if any.
 * @property hidden Whether the view is hidden.
 * @property viewName Name of the view.
 * @property x X coordinate of the view.
 * @property y Y coordinate of the view.
 * @property scale The scale factor of the view.
 * @property width The width of the view.
 * @property height The height of the view.
 * @property scrollX The X scroll offset of the view content.
 * @property scrollY The Y scroll offset of the view content.
 * @property transform The transformation matrix applied to the view.
 * @property backgroundColor The background color of the view.
 * @property label Label of the view.
 * @property hint Hint text of the view.
 * @property textValue The text value of the view.
 * @property prevSiblingId Node id assigned by the parent's [addChild].
 * @property nextSiblingId ID of the next sibling node.
 * @property children List of child view nodes in the hierarchy.
 * @property interactive Whether this view responds to user interaction.
 * @property opacity The opacity of the view.
 * @property textSize The text size of the view.
 * @property lineHeight The line height of the view.
 * @property cssText CSS styles string computed by [computeCss].
 */
internal class ViewNode(
    var nodeId: Int,
    var tagName: String,
    var className: String? = null,
    var idAttribute: String? = null,
    var hidden: Boolean = false,
    val viewName: String = "div",
    val x: Int,
    val y: Int,
    val scale: Float = 0f,
    val width: Int,
    val height: Int,
    var scrollX: Int = 0,
    var scrollY: Int = 0,
    var transform: Matrix? = null,
    var backgroundColor: Int? = null,
    var label: String? = null,
    var hint: String? = null,
    val textValue: String? = null,
    var prevSiblingId: Int? = null,
    var children: MutableList<ViewNode> = mutableListOf(),
    var interactive: Boolean = false,
    var opacity: Float? = null,
    val textSize: Float = 1f,
    val lineHeight: Float = 1f,
    @Transient var cssText: String? = null,
    @Transient val attributes: TransientProps = TransientProps(),
) : BaseNode(nodeId, NodeType.Element.value) {
    /**
     * Kept out of the constructor and set by the parent's addChild when a later sibling is
     * appended, so copy() never carries it over.
     */
    var nextSiblingId: Int? = null

    /**
     * Creates a copy of this node without its children.
     */
    fun copy(): ViewNode {
        // Children and attributes are replaced with fresh empty ones, while transform and the
        // other fields keep the same references as this node.
        return ViewNode(
            nodeId, tagName, className, idAttribute, hidden, viewName, x, y, scale,
            width, height, scrollX, scrollY, transform,
            backgroundColor, label, hint, textValue, prevSiblingId,
            ArrayList(),
            interactive, opacity, textSize, lineHeight, cssText, TransientProps(),
        )
    }

    fun addChild(child: ViewNode) {
        // Uses id, not nodeId; the two agree only while nodeId still matches the id passed to
        // BaseNode.
        child.prevSiblingId = id
        // Links the old last child forward before appending. Adding A and then B leaves
        // A.nextSiblingId = B.id, and both nodes get prevSiblingId set to this node's id.
        children.lastOrNull()?.nextSiblingId = child.id
        children.add(child)
    }

    /**
     * Computes and stores the CSS text representation of this node's styles.
     * Delegates to the renderer attached to [attributes].
     *
     * @param capturer The PixelCopy capturer for bitmap extraction.
     * @param logger The logger for diagnostic messages.
     */
    fun computeCss(
        capturer: PixelCopyCapturer,
        logger: LoggerWrapper,
    ) {
        // Leaves cssText null when attributes has no renderer.
        cssText = attributes.renderer?.render(capturer, logger)
    }

    override fun toString(): String =
        "[$tagName $className] " +
            "[xy=$x,$y] [wh=${width}x$height]"

    /**
     * Covers every field compared in equals, including children and the mutable vars, so changing
     * any of them after insertion into a hashed collection breaks lookup.
     */
    override fun hashCode(): Int {
        var result = nodeId.hashCode()
        result = 31 * result + tagName.hashCode()
        result = 31 * result + (className?.hashCode() ?: 0)
        result = 31 * result + (idAttribute?.hashCode() ?: 0)
        result = 31 * result + hidden.hashCode()
        result = 31 * result + viewName.hashCode()
        result = 31 * result + x.hashCode()
        result = 31 * result + y.hashCode()
        result = 31 * result + scale.hashCode()
        result = 31 * result + width.hashCode()
        result = 31 * result + height.hashCode()
        result = 31 * result + scrollX.hashCode()
        result = 31 * result + scrollY.hashCode()
        result = 31 * result + (transform?.hashCode() ?: 0)
        // Two further slots that are always null and hash to 0.
        result = 31 * 31 * result
        result = 31 * result + (backgroundColor?.hashCode() ?: 0)
        result = 31 * result + (label?.hashCode() ?: 0)
        result = 31 * result + (hint?.hashCode() ?: 0)
        result = 31 * result + (textValue?.hashCode() ?: 0)
        result = 31 * result + (prevSiblingId?.hashCode() ?: 0)
        result = 31 * result + (nextSiblingId?.hashCode() ?: 0)
        // Hashes the whole subtree recursively, so for deep trees the cost grows with the node
        // count.
        result = 31 * result + children.hashCode()
        result = 31 * result + interactive.hashCode()
        result = 31 * result + (opacity?.hashCode() ?: 0)
        result = 31 * result + textSize.hashCode()
        result = 31 * result + lineHeight.hashCode()
        result = 31 * result + (cssText?.hashCode() ?: 0)
        result = 31 * result + attributes.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ViewNode) return false

        if (nodeId != other.nodeId) return false
        if (tagName != other.tagName) return false
        if (className != other.className) return false
        if (idAttribute != other.idAttribute) return false
        if (hidden != other.hidden) return false
        if (viewName != other.viewName) return false
        if (x != other.x) return false
        if (y != other.y) return false
        // compareTo is used on floats so that NaN equals NaN and 0.0 differs from -0.0.
        if (scale.compareTo(other.scale) != 0) return false
        if (width != other.width) return false
        if (height != other.height) return false
        if (scrollX != other.scrollX) return false
        if (scrollY != other.scrollY) return false
        if (transform != other.transform) return false
        if (backgroundColor != other.backgroundColor) return false
        if (label != other.label) return false
        if (hint != other.hint) return false
        if (textValue != other.textValue) return false
        if (prevSiblingId != other.prevSiblingId) return false
        if (nextSiblingId != other.nextSiblingId) return false
        // Compares whole subtrees recursively.
        if (children != other.children) return false
        if (interactive != other.interactive) return false
        if (opacity != other.opacity) return false
        if (textSize.compareTo(other.textSize) != 0) return false
        if (lineHeight.compareTo(other.lineHeight) != 0) return false
        if (cssText != other.cssText) return false
        if (attributes != other.attributes) return false

        return true
    }
}
