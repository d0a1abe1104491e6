/*
 * One-shot cleanup for a detaching view: it unregisters itself, disposes the FlutterViewSession,
 * clears both references on it, then drops the view's key from the MaskLevelHandler's attached
 * views.
 */
package com.amplitude;

import android.view.View;

public final class ViewDetachHandler implements View.OnAttachStateChangeListener {
    public final FlutterViewSession handler;
    public final int viewKey;
    public final View view;
    public final MaskLevelHandler owner;

    public ViewDetachHandler(View view, FlutterViewSession flutterViewSession, MaskLevelHandler maskLevelHandler, int i) {
        this.view = view;
        this.handler = flutterViewSession;
        this.owner = maskLevelHandler;
        this.viewKey = i;
    }

    public void onViewAttachedToWindow(View view) {
    }

    public void onViewDetachedFromWindow(View view) {
        this.view.removeOnAttachStateChangeListener(this);
        // Dispose runs before the references are cleared; the casts that follow throw
        // ClassCastException unless the session is also a ReleasableHandle.
        this.handler.dispose();
        ((ReleasableHandle) this.handler).primaryRef = null;
        ((ReleasableHandle) this.handler).secondaryRef = null;
        // Removal is by boxed Integer key, so a map missing that key is left unchanged.
        this.owner.attachedViews.remove(Integer.valueOf(this.viewKey));
    }
}
