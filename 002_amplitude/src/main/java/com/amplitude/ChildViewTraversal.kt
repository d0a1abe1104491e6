package com.amplitude

import android.view.View
import android.view.ViewGroup
import com.amplitude.android.sessionreplay.SessionReplayInternal

internal class ChildViewTraversal(
    private val view: View,
    private val depth: Int
) : (Int) -> Any? {
    /**
     * The view must be a ViewGroup, or the cast throws. The index must be within its child count.
     */
    override fun invoke(index: Int): Any? {
        val child = (view as ViewGroup).getChildAt(index)
        // Descends one level deeper through the traversal helper of logViewHierarchy.
        return SessionReplayInternal.`logViewHierarchy$traverseViewHierarchy`(child, depth + 1)
    }
}
