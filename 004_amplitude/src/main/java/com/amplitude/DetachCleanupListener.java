/*
 * Tears down a view's pre-draw tracking when the view detaches: it unregisters itself, removes the
 * tracker from the view's tree observer, and deletes the registry entry stored under its key.
 */
package com.amplitude;

import android.view.View;

public final class DetachCleanupListener implements View.OnAttachStateChangeListener {
    public final View view;
    public final DirtyViewTracker dirtyViewTracker;
    public final PreDrawListenerRegistry preDrawListenerRegistry;
    /**
     * Key of this view's entry in the registry's listeners map.
     */
    public final int key;

    /**
     * Attaching needs no work; only detaching triggers cleanup.
     */
    public final void onViewAttachedToWindow(View view) {
    }

    public DetachCleanupListener(View view, DirtyViewTracker dirtyViewTracker, PreDrawListenerRegistry preDrawListenerRegistry, int i) {
        this.view = view;
        this.dirtyViewTracker = dirtyViewTracker;
        this.preDrawListenerRegistry = preDrawListenerRegistry;
        this.key = i;
    }

    // Once the view leaves the window, unhook both listeners and drop its registry entry.
    public final void onViewDetachedFromWindow(View view) {
        // Unregistering first means this cleanup runs once per registration.
        this.view.removeOnAttachStateChangeListener(this);
        view.getViewTreeObserver().removeOnPreDrawListener(this.dirtyViewTracker);
        // Boxing the key removes by map key rather than by index.
        this.preDrawListenerRegistry.listeners.remove(Integer.valueOf(this.key));
    }
}
