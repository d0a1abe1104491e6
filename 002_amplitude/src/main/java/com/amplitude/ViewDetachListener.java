/*
 * Cleans up a per-view listener state once its view leaves the window. On detach it unhooks itself
 * from the view and releases the state object. It then clears that object's event handler and
 * logger and drops viewId from the registry's task map.
 */
package com.amplitude;

import android.view.View;

public final class ViewDetachListener implements View.OnAttachStateChangeListener {
    public final View view;
    public final FlutterView listenerState;
    public final FlutterViewRegistry registry;
    public final int viewId;

    public ViewDetachListener(View view, FlutterView flutterView, FlutterViewRegistry flutterViewRegistry, int viewId) {
        this.view = view;
        this.listenerState = flutterView;
        this.registry = flutterViewRegistry;
        this.viewId = viewId;
    }

    public final void onViewDetachedFromWindow(View view) {
        // Removed from the stored view, not the argument, so the cleanup runs only once for that
        // view.
        this.view.removeOnAttachStateChangeListener(this);
        FlutterView flutterView = this.listenerState;
        flutterView.release();
        flutterView.setOnEvent(null);
        flutterView.setLogger(null);
        // Reading tasksLazy here may create its map first, so the remove works even if nothing was
        // ever stored.
        this.registry.tasksLazy.getValue().remove(Integer.valueOf(this.viewId));
    }

    public final void onViewAttachedToWindow(View view) {
    }
}
