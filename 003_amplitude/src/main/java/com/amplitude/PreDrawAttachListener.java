/*
 * Defers adding a pre-draw listener until the view attaches, then registers it on the attached
 * view's tree observer.
 */
package com.amplitude;

import android.view.View;

public final class PreDrawAttachListener implements View.OnAttachStateChangeListener {
    public final View rootView;
    public final PreDrawListener listener;

    public PreDrawAttachListener(View rootView, PreDrawListener listener) {
        this.rootView = rootView;
        this.listener = listener;
    }

    public void onViewAttachedToWindow(View v) {
        // Unregistering first makes this a one-shot hook, so later attaches don't add the listener
        // again.
        rootView.removeOnAttachStateChangeListener(this);
        v.getViewTreeObserver().addOnPreDrawListener(listener);
    }

    public void onViewDetachedFromWindow(View v) {
    }
}
