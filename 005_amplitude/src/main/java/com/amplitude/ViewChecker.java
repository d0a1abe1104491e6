/*
 * Keeps one DirtyViewTracker per view tree observer, keyed by the observer's hash code. The first
 * call for a view creates the tracker, hooks it up now or on attach, and arranges its removal on
 * detach.
 */
package com.amplitude;

import android.view.View;

import java.util.LinkedHashMap;

/**
 * Coordinator for managing dirty view trackers.
 */
public final class ViewChecker {
    public final LinkedHashMap listeners = new LinkedHashMap();

    public final boolean consumeDirty(View view) {
        view.getClass();

        // Views that share a tree observer share one tracker.
        int hashCode = view.getViewTreeObserver().hashCode();
        LinkedHashMap listeners = this.listeners;
        DirtyViewTracker listener = (DirtyViewTracker) listeners.get(hashCode);
        DirtyViewTracker newTracker = listener;
        if (listener == null) {
            newTracker = new DirtyViewTracker(view);
            // A detached view has no live observer to register on yet, so PreDrawAttachListener
            // adds the tracker once the view is attached.
            if (view.isAttachedToWindow()) {
                view.getViewTreeObserver().addOnPreDrawListener(newTracker);
            } else {
                view.addOnAttachStateChangeListener(new PreDrawAttachListener(view, newTracker));
            }

            // Unregister the tracker once the view is detached from its window.
            view.addOnAttachStateChangeListener(new DetachListener2(view, newTracker, this, hashCode));

            this.listeners.put(hashCode, newTracker);
        }

        // Reports whether the view's hash code was recorded and removes it, so a repeat call in
        // the same pass returns false.
        return newTracker.dirtyHashes.remove(new Integer(view.hashCode()));
    }
}
