/*
 * Acts only when the view detaches: it unregisters itself, calls release on the
 * WebViewMessageChannel, and clears the channel's event callback and logger. It then removes its
 * key from the owner's tasksLazy map. Attach does nothing, and because the listener removes
 * itself, it handles a single detach.
 */
package com.amplitude;

import android.view.View;

public final class WebViewAttachListener implements View.OnAttachStateChangeListener {

    public final View view;
    public final WebViewMessageChannel holder;
    public final RREventStore owner;
    public final int key;

    public WebViewAttachListener(
        View view,
        WebViewMessageChannel holder,
        RREventStore owner,
        int key
    ) {
        this.view = view;
        this.holder = holder;
        this.owner = owner;
        this.key = key;
    }

    public void onViewAttachedToWindow(View attachedView) {
    }

    public void onViewDetachedFromWindow(View detachedView) {
        this.view.removeOnAttachStateChangeListener(this);
        WebViewMessageChannel holder = this.holder;
        holder.release();
        holder.setOnEvent(null);
        holder.setLogger(null);
        this.owner.tasksLazy.getValue().remove(this.key);
    }
}
