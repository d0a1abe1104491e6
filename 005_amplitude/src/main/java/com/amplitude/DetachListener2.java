/*
 * Undoes the registration that ViewChecker sets up for one tracker once its view leaves the
 * window.
 */
package com.amplitude;

import android.view.View;

public final class DetachListener2 implements View.OnAttachStateChangeListener {
    public final View view;
    public final DirtyViewTracker listener;
    public final ViewChecker registry;
    public final int viewHash;
    public DetachListener2(
            View view,
            DirtyViewTracker listener,
            ViewChecker registry,
            int viewHash
    ) {
        this.view = view;
        this.listener = listener;
        this.registry = registry;
        this.viewHash = viewHash;
    }


    @Override
    public void onViewAttachedToWindow(View view) {

    }

    @Override
    public void onViewDetachedFromWindow(View view) {
        // Removes itself first, so this cleanup runs only once per registration.
        this.view.removeOnAttachStateChangeListener(this);

        // Stops the tracker from receiving further pre-draw callbacks from the detaching view's
        // tree observer.
        view.getViewTreeObserver().removeOnPreDrawListener(listener);
        // Removes the registry entry under the key it was stored with, so the next consumeDirty
        // call for the view builds a new tracker.
        this.registry.listeners.remove(this.viewHash);
    }
}
