/*
 * Runs a one-shot teardown on the first detach: it unregisters itself from rootView, clears the
 * cleanup target, nulls that target's observer and callback, and drops viewId from the registry.
 */
package com.amplitude;

import android.view.View;

/**
 * Detaches the replay observer and unregisters the view reference when the view is removed.
 */
public final class ViewTreeDetachListener implements View.OnAttachStateChangeListener {
    public final View rootView;
    public final ReplayDetachTarget cleanup;
    public final ViewRegistryHolder registry;
    public final int viewId;

    public ViewTreeDetachListener(View rootView, ReplayDetachTarget cleanup, ViewRegistryHolder registry, int viewId) {
        this.rootView = rootView;
        this.cleanup = cleanup;
        this.registry = registry;
        this.viewId = viewId;
    }

    public void onViewAttachedToWindow(View rootView) {
    }

    public void onViewDetachedFromWindow(View rootView) {
        // this.rootView is needed here because the parameter has the same name and shadows the
        // field.
        this.rootView.removeOnAttachStateChangeListener(this);
        // cleanup must also be a DetachableObserver; otherwise the casts that follow throw
        // ClassCastException and the registry entry for viewId is never removed.
        cleanup.clear();
        ((DetachableObserver) cleanup).target = null;
        ((DetachableObserver) cleanup).callback = null;
        registry.views.remove(Integer.valueOf(this.viewId));
    }
}
