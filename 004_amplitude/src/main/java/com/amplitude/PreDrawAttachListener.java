/*
 * Defers registering a pre-draw listener until a view attaches: on first attach it removes itself
 * and adds the DirtyViewTracker to that view's ViewTreeObserver.
 */
package com.amplitude;

import android.view.View;

public final class PreDrawAttachListener implements View.OnAttachStateChangeListener {
    public final DirtyViewTracker preDrawListener;
    public final View view;

    public PreDrawAttachListener(View view, DirtyViewTracker dirtyViewTracker) {
        this.view = view;
        this.preDrawListener = dirtyViewTracker;
    }

    public void onViewAttachedToWindow(View view) {
        // Removing itself first means a later re-attach does not add the tracker a second time.
        this.view.removeOnAttachStateChangeListener(this);
        view.getViewTreeObserver().addOnPreDrawListener(this.preDrawListener);
    }

    public void onViewDetachedFromWindow(View view) {
    }
}
