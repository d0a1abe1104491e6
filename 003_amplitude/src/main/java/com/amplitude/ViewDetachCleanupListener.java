/*
 * Runs a one-shot teardown on the first detach event: it unregisters itself from the stored view,
 * clears the owner, nulls the owner's target and callback, and removes viewId from the registry's
 * views map.
 */
package com.amplitude;

import android.view.View;

/**
 * Detaches the replay observer and unregisters the view reference when the view is removed.
 */
public final class ViewDetachCleanupListener implements View.OnAttachStateChangeListener {
    public final View v;
    public final ReplayStateHolder owner;
    public final ViewRegistryOwner registry;
    public final int viewId;

    public ViewDetachCleanupListener(View v, ReplayStateHolder owner, ViewRegistryOwner registry, int viewId) {
        this.v = v;
        this.owner = owner;
        this.registry = registry;
        this.viewId = viewId;
    }

    public void onViewAttachedToWindow(View v) {
    }

    public void onViewDetachedFromWindow(View v) {
        // Uses the stored view field, which the parameter of the same name shadows.
        this.v.removeOnAttachStateChangeListener(this);
        // owner is cast to DetachableObserver in the next two steps, so it must be one, or a
        // ClassCastException ends the cleanup before viewId is removed.
        owner.clear();
        ((DetachableObserver) owner).target = null;
        ((DetachableObserver) owner).callback = null;
        registry.views.remove(Integer.valueOf(this.viewId));
    }
}
