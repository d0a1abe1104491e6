package com.amplitude

import android.graphics.Point
import android.view.View
import curtains.touchEventInterceptors

/**
 * Mutable state holder for all view/touch listeners used during snapshot observation.
 */
internal class ViewListenerRegistry {
    /** All views that have been registered as tracked. */
    val trackedViews = ArrayList<View>()

    /** Views waiting to be installed. */
    var pendingViews = ArrayList<View>()

    /**
     * Listeners installed per view, stored so that they can be explicitly removed
     * during cleanup.
     */
    val viewListeners = HashMap<View, ListenerHolder>()

    /** Last touch point. */
    var lastPoint: Point? = null

    /** Time of the last touch event. */
    var lastEventTime: Long? = null

    /** Whether observation is currently active. */
    @Volatile
    var active: Boolean = false

    /**
     * Set to null when no node listener is attached.
     */
    var listener: ViewNode? = null

    /**
     * Removes a view from tracking and detaches all its listeners.
     */
    fun unregisterView(view: View) {
        // Listeners are removed one by one because the view tree observer and window hold on to
        // them until removed.
        trackedViews.remove(view)
        viewListeners[view]?.let { holder ->
            view.viewTreeObserver.removeOnPreDrawListener(holder.drawListener)
            view.viewTreeObserver.removeOnGlobalLayoutListener(holder.layoutListener)
            holder.window.touchEventInterceptors.remove(holder.touchListener)
            // Only views that have a holder lose their map entry; the trackedViews removal above
            // happens in every case.
            viewListeners.remove(view)
        }
    }
}
