/*
 * Turns replay markers into view nodes one queue item at a time. Each marker type goes to one of
 * two builders. The builder returns the node plus child markers, which are appended to the queue,
 * so repeated calls walk the tree breadth-first.
 */
package com.amplitude

/**
 * Processes hierarchy nodes during snapshot building
 */
internal class ComposeSnapshotBuilder(
    private val logger: DiagnosticLogger,
    private val viewCache: ViewCache,
    private val webViewManager: WebViewManager,
    private val flutterViewManager: MaskLevelHandler,
) {
    // Lazy initialization of dependencies
    private val lazyRenderer by lazy {
        ViewHierarchyBuilder(
            logger,
            viewCache,
            webViewManager,
            flutterViewManager,
        )
    }

    private val lazyComposeMapper by lazy {
        LayerTreeBuilder(
            logger,
            viewCache,
        )
    }

    /**
     * The queue must be non-empty, since removeFirst throws otherwise. The when has no else
     * branch, so a new ReplayMarker subtype needs a branch here to compile. The first part of the
     * result is returned and the second is enqueued.
     */
    fun processNode(queue: ArrayDeque<ReplayMarker>): ViewNode? {
        val processResult = when (val currentNode = queue.removeFirst()) {
            is ViewHierarchyNode ->
                lazyRenderer.buildHierarchy(currentNode)

            is LayoutNodeEntry ->
                lazyComposeMapper.buildLayoutNode(currentNode)

            is BlockedViewNode ->
                lazyComposeMapper.buildBlockedViewNode(currentNode)

            is OwnedLayerNode ->
                lazyComposeMapper.buildHierarchyNode(currentNode)

            is SegmentLayerNode -> lazyComposeMapper.buildSegmentNode(currentNode)
        }
        val parentNode = processResult.first
        val subQueue = processResult.second
        queue.addAll(subQueue)
        return parentNode
    }
}
