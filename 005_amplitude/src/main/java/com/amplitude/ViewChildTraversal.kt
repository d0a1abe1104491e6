package com.amplitude

import android.view.View
import android.view.ViewGroup
import com.amplitude.android.sessionreplay.SessionReplayInternal

/**
 * Captures `view` and `depth`; when invoked with a child index, traverses the hierarchy of
 * that child of `view` one level deeper.
 */
internal class ViewChildTraversal(val view: View, val depth: Int) : (Int) -> Any {
    override fun invoke(childIndex: Int): Any {
        // The cast assumes view is a ViewGroup; any other View throws ClassCastException.
        val child = (view as ViewGroup).getChildAt(childIndex)
        // Depth grows by one per level, so a child of a depth-0 view is traversed at depth 1.
        return SessionReplayInternal.`logViewHierarchy$traverseViewHierarchy`(child, depth + 1)
    }
}
