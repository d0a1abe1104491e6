/*
 * Traverses a child node one level deeper than the held depth: depth 2 recurses with 3.
 */
package com.amplitude

import com.amplitude.android.sessionreplay.SessionReplayInternal

internal class NodeTraversalLambda (private val depth: Int) : (RenderNodeParent) -> Any? {
    override fun invoke(childNode: RenderNodeParent) : Any? {
        return SessionReplayInternal.`logRRMobileViewNodeHierarchy$traverseNode`(childNode, depth + 1)
    }
}
