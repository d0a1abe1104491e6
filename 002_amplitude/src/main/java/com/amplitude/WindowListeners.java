/*
 * Records the three listeners attached for one window, along with that window.
 * WindowTracker.removeViewListeners takes the pre-draw and global-layout entries off the view's
 * tree observer and the touch entry off the window's interceptor list.
 */
package com.amplitude;

import android.view.ViewTreeObserver;
import android.view.Window;

import curtains.OnTouchEventListener;

public final class WindowListeners {
    public final ViewTreeObserver.OnPreDrawListener preDrawListener;
    public final ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;
    public final OnTouchEventListener touchEventListener;
    public final Window window;

    public WindowListeners(ViewTreeObserver.OnPreDrawListener preDrawListener,
            ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener, OnTouchEventListener touchEventListener,
            Window window) {
        this.preDrawListener = preDrawListener;
        this.globalLayoutListener = globalLayoutListener;
        this.touchEventListener = touchEventListener;
        this.window = window;
    }
}
