package com.amplitude

import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.core.view.children
import java.lang.ref.WeakReference
import java.util.LinkedHashSet

/**
 * Tracks drawing invalidations within a view hierarchy. On each [onPreDraw], the hierarchy
 * is scanned recursively for views whose [View.isDirty] flag is set, and their hash codes
 * are collected into [dirtyViewHashes].
 *
 * @param rootView The root of the view hierarchy to track.
 */
internal class DirtyViewTracker(
    rootView: View,
) : ViewTreeObserver.OnPreDrawListener {

    /**
     * Weak reference, so the listener does not keep a detached hierarchy alive.
     */
    private val rootViewRef = WeakReference(rootView)

    /**
     * Hash codes of views that were dirty during the most recent [onPreDraw].
     * Cleared and refilled on each pass.
     */
    val dirtyViewHashes = LinkedHashSet<Int>()

    override fun onPreDraw(): Boolean {
        // Cleared first, so hashes from an earlier frame never carry over, even when the root is
        // gone.
        dirtyViewHashes.clear()
        val root = rootViewRef.get()
        if (root != null) {
            collectDirtyViews(root)
        }
        // Returning true never cancels the draw; the listener only observes.
        return true
    }

    fun collectDirtyViews(view: View) {
        if (view.isDirty) {
            // Hash codes can collide between views, so a hash marks a view as likely dirty, not
            // certainly dirty.
            dirtyViewHashes.add(view.hashCode())
        }
        if (view is ViewGroup) {
            for (child in view.children) {
                collectDirtyViews(child)
            }
        }
    }
}
