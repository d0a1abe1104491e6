/*
 * Mutable tree node for one rendered view element, holding its geometry, style, visibility and
 * child list. addChild grows the list and chains siblings by nodeId. resolveResource fills
 * resourceName from the transient extras. copyWithoutChildren gives a copy detached from children,
 * links and extras.
 */
package com.amplitude

import android.graphics.Matrix

data class RenderNodeParent(
    var nodeId: Int,
    val tagName: String,
    val className: String? = null,
    val startTime: Long? = null,
    val label: String? = null,
    var visible: Boolean = false,
    val key: String = "div",
    val x: Int,
    val y: Int,
    val scale: Float = 0f,
    val width: Int,
    val height: Int,
    var scrollX: Int = 0,
    var scrollY: Int = 0,
    var transform: Matrix? = null,
    private var previousNode: SessionReplayBase? = null,
    var nextNode: SessionReplayBase? = null,
    var zIndex: Int? = null,
    val backgroundColor: String? = null,
    var siblingIndex: Int? = null,
    private var _nextIndex: Int? = null,
    val children: MutableList<RenderNodeParent> = mutableListOf(),
    var clickable: Boolean = false,
    var alpha: Float? = null,
    val rotation: Float = 1f,
    var elevation: Int? = null,
    var style: RRShape? = null,
    var tintColor: Int? = null,
    @Transient var resourceName: String? = null,
    @Transient val extras: TransientProps = TransientProps(),
) : ViewNodeWrapper(nodeId, NodeType.Element.value) {
    val nextIndex get() = _nextIndex

    val boundsWidth get() = width

    val boundsHeight get() = height

    // Copy of this node without children, next-sibling link or extras
    fun copyWithoutChildren(): RenderNodeParent =
        copy(
            previousNode = null,
            nextNode = null,
            _nextIndex = null,
            children = mutableListOf(),
            extras = TransientProps(),
        )

    fun markVisible() {
        visible = true
    }

    fun addChild(child: RenderNodeParent) {
        // siblingIndex stores the parent's nodeId, not the child's position among its siblings.
        child.siblingIndex = nodeId

        // Links the previous last child to the new one through _nextIndex, so children form a
        // chain readable via nextIndex; adding ids 5 then 7 sets child 5's nextIndex to 7.
        if (children.isNotEmpty()) {
            children.lastOrNull()?._nextIndex = child.nodeId
        }

        children.add(child)
    }

    internal fun resolveResource(
        logger: SessionReplayLogger,
        idGenerator: IdGenerator,
    ) {
        // Becomes null when extras has no bitmapRendering, overwriting any earlier resourceName.
        resourceName = extras.bitmapRendering?.nameFor(logger, idGenerator)
    }

    override fun toString(): String = "[$tagName $className] [xy=$x,$y] [wh=$width}x$height]"
}
