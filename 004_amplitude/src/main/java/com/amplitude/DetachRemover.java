/*
 * One-shot listener that, when its view detaches, unregisters itself and drops the view's entry
 * from the owning ViewCache's lazily created map.
 */
package com.amplitude;

import android.view.View;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class DetachRemover implements View.OnAttachStateChangeListener {
    public final ViewCache owner;
    public final int viewId;
    public final View view;

    public DetachRemover(View view, ViewCache viewCache, int i) {
        this.view = view;
        this.owner = viewCache;
        this.viewId = i;
    }

    public void onViewAttachedToWindow(View view) {
    }

    public void onViewDetachedFromWindow(View view) {
        // Removing itself first keeps a later detach of the same view from running this cleanup
        // again.
        this.view.removeOnAttachStateChangeListener(this);
        ((Map) this.owner.cachedViews.getValue()).remove(Integer.valueOf(this.viewId));
        // After the counter is set to 10, IdGenerator.nextId returns 11 next, since it increments
        // before returning.
        if (((Map) this.owner.cachedViews.getValue()).isEmpty()) {
            // No cached views left: restart id generation.
            ((AtomicInteger) IdGenerator.idCounter$delegate.getValue()).set(10);
        }
    }
}
