/*
 * One-shot cleanup for a detaching view: it unregisters itself, releases the EmbeddedViewHandler,
 * clears both references on it, then drops the view's key from the WebViewManager's attached
 * views.
 */
package com.amplitude;

import android.view.View;

public final class ViewDetachCleanup implements View.OnAttachStateChangeListener {
    public final EmbeddedViewHandler handler;
    public final int viewKey;
    public final View view;
    public final WebViewManager owner;

    public ViewDetachCleanup(View view, EmbeddedViewHandler embeddedViewHandler, WebViewManager webViewManager, int i) {
        this.view = view;
        this.handler = embeddedViewHandler;
        this.owner = webViewManager;
        this.viewKey = i;
    }

    public void onViewAttachedToWindow(View view) {
    }

    public void onViewDetachedFromWindow(View view) {
        this.view.removeOnAttachStateChangeListener(this);
        // Release runs before the references are cleared; the casts that follow throw
        // ClassCastException unless the handler is also a ReleasableHandle.
        this.handler.release();
        ((ReleasableHandle) this.handler).primaryRef = null;
        ((ReleasableHandle) this.handler).secondaryRef = null;
        // Removal is by boxed Integer key, so a map missing that key is left unchanged.
        this.owner.attachedViews.remove(Integer.valueOf(this.viewKey));
    }
}
