package com.amplitude;

import android.view.View;

/**
 * Defers registration of the pre-draw listener until the view is attached to a window.
 */
public final class PreDrawAttachListener implements View.OnAttachStateChangeListener {

    public final View view;
    public final DirtyViewTracker preDrawListener;

    public PreDrawAttachListener(View view, DirtyViewTracker preDrawListener) {
        this.view = view;
        this.preDrawListener = preDrawListener;
    }


    @Override
    public void onViewAttachedToWindow(View view) {
        // Removes itself first so registration happens on the first attach only.
        this.view.removeOnAttachStateChangeListener(this);

        view.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    /**
     * Detach is ignored here.
     */
    @Override
    public void onViewDetachedFromWindow(View view) {

    }
}
