/*
 * Passes a child ViewNode with depth plus one to SessionReplayInternal's
 * logRRMobileViewNodeHierarchy$traverseNode and returns its result.
 */
package com.amplitude

import com.amplitude.android.sessionreplay.SessionReplayInternal

internal class ChildNodeTraverser(private val depth: Int) : (ViewNode) -> Any? {
    override fun invoke(child: ViewNode): Any? =
        SessionReplayInternal.`logRRMobileViewNodeHierarchy$traverseNode`(
            child,
            depth + 1,
        )
}
