package com.amplitude

import com.amplitude.android.sessionreplay.SessionReplayInternal

/**
 * Traverses a child view node one level deeper than [depth].
 *
 * @property depth The depth level of the current node in the view hierarchy.
 */
internal class NodeTraversalLambda(
    private val depth: Int,
) : (ViewNode) -> Any {
    /**
     * The result is returned unchanged, so the nesting depth grows by one for each child level.
     */
    override fun invoke(node: ViewNode): Any =
        SessionReplayInternal.`logRRMobileViewNodeHierarchy$traverseNode`(
            node,
            depth + 1,
        )
}
