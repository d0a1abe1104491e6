/*
 * Tears down a view's pre-draw hook and its bookkeeping on the first detach, and ignores attach
 * events.
 */
package com.amplitude;

import android.view.View;

/**
 * Removes the pre-draw listener and clears the registry entry when the view detaches.
 */
public final class PreDrawDetachListener implements View.OnAttachStateChangeListener {
    public final View rootView;
    public final PreDrawListener listener;
    public final ListenerRegistry registry;
    public final int viewId;

    public PreDrawDetachListener(View rootView, PreDrawListener listener, ListenerRegistry registry, int viewId) {
        this.rootView = rootView;
        this.listener = listener;
        this.registry = registry;
        this.viewId = viewId;
    }

    public void onViewAttachedToWindow(View v) {
    }

    public void onViewDetachedFromWindow(View v) {
        // Removing itself first makes the cleanup run once, even if the view is attached and
        // detached again.
        this.rootView.removeOnAttachStateChangeListener(this);
        v.getViewTreeObserver().removeOnPreDrawListener(this.listener);
        // Boxing viewId with Integer.valueOf selects the Object overload of remove, so the entry
        // keyed by this id is dropped.
        registry.listeners.remove(Integer.valueOf(viewId));
    }
}
