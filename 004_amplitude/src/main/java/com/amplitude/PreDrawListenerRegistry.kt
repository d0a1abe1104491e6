/*
 * Keeps one DirtyViewTracker per view tree observer and hooks it up the first time a view from
 * that tree is seen. removeListener then removes the view's hash from that tracker's
 * dirtyViewHashes and returns the result. Each call therefore both ensures registration and
 * consumes the view's mark.
 */
package com.amplitude

import android.view.View

internal class PreDrawListenerRegistry {
    private val listeners: LinkedHashMap<Int, DirtyViewTracker> = LinkedHashMap<Int, DirtyViewTracker>()

    fun removeListener(view: View): Boolean {
        val viewListener: DirtyViewTracker
        // Trackers are keyed by the observer's hash code, so views in the same tree share one
        // tracker.
        val viewTreeHashCode: Int = view.viewTreeObserver.hashCode()
        val existingListener: DirtyViewTracker? = this.listeners[viewTreeHashCode]
        if (existingListener != null) {
            viewListener = existingListener
        } else {
            val newListener = DirtyViewTracker(view)
            // A pre-draw listener is added directly only while the view is attached; otherwise
            // registration is left to PreDrawAttachListener.
            if (view.isAttachedToWindow) {
                view.viewTreeObserver.addOnPreDrawListener(newListener)
            } else {
                view.addOnAttachStateChangeListener(PreDrawAttachListener(view, newListener))
            }

            // The detach cleanup runs when the view detaches, also for a view that attaches later.
            view.addOnAttachStateChangeListener(DetachCleanupListener(view, newListener, this, viewTreeHashCode))

            listeners[viewTreeHashCode] = newListener
            viewListener = newListener
        }
        return viewListener.dirtyViewHashes.remove(view.hashCode())
    }
}
