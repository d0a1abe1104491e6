package com.amplitude

import android.view.View
import android.view.ViewGroup

import com.amplitude.android.sessionreplay.SessionReplayInternal

import kotlin.jvm.functions.Function1

/**
 * Traverses the child of [view] at the given index, one level deeper than [depth].
 */
class ChildViewTraverser(val view: View, val depth: Int) :
    Function1<Int, Any?> {
    /**
     * childIndex must be a valid index of a child of view, and view must be a ViewGroup, or the
     * cast fails with a ClassCastException.
     */
    override fun invoke(childIndex: Int): Any? {
        val childView = (view as ViewGroup).getChildAt(childIndex)
        // Each nested call adds one to the depth.
        return SessionReplayInternal.`logViewHierarchy$traverseViewHierarchy`(childView, depth + 1)
    }
}
