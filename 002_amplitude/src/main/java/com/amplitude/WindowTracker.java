/*
 * Tracks views, the listeners recorded for each view, and pending state and position fields.
 */
package com.amplitude;

import android.graphics.Point;
import android.view.View;

import curtains.WindowsKt;

import java.util.ArrayList;
import java.util.HashMap;

public final class WindowTracker {
    /**
     * This field is volatile, so a write on one thread is visible to reads on other threads
     * without locking.
     */
    public volatile boolean dirty;
    public RenderNodeParent pendingState;
    public Point lastPoint;
    public Long lastTimestamp;
    public ArrayList pendingViews = new ArrayList<>();
    public final ArrayList trackedViews = new ArrayList<>();
    public final HashMap listenerMap = new HashMap<>();

    /**
     * If the view has no map entry, only its trackedViews entry is removed. Otherwise all three
     * listeners are detached and the entry is dropped, so a second call does nothing further.
     */
    public final void removeViewListeners(View view) {
        trackedViews.remove(view);
        WindowListeners existing;
        if ((existing = (WindowListeners) listenerMap.get(view)) != null) {
            view.getViewTreeObserver().removeOnPreDrawListener(existing.preDrawListener);
            view.getViewTreeObserver().removeOnGlobalLayoutListener(existing.globalLayoutListener);
            WindowsKt.getTouchEventInterceptors(existing.window).remove(existing.touchEventListener);
            listenerMap.remove(view);
        }
    }
}
