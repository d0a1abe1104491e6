/*
 * Cleans up after a tracked view leaves its window. The listener unregisters itself and removes
 * the view's key from the capturer's lazily created map. When that map becomes empty, it resets
 * the shared counter to 10.
 */
package com.amplitude;

import android.view.View;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class ViewDetachListener implements View.OnAttachStateChangeListener {
    public final View view;
    public final PixelCopyCapturer state;
    public final int key;

    public ViewDetachListener(View view, PixelCopyCapturer pixelCopyCapturer, int key) {
        this.view = view;
        this.state = pixelCopyCapturer;
        this.key = key;
    }

    @Override
    public final void onViewAttachedToWindow(View attachedView) {
    }

    @Override
    public final void onViewDetachedFromWindow(View detachedView) {
        // Unregistering first means this listener runs at most once per registration.
        this.view.removeOnAttachStateChangeListener(this);
        PixelCopyCapturer pixelCopyCapturer = this.state;
        int key = this.key;
        ((Map) pixelCopyCapturer.mapFactory.getValue()).remove(Integer.valueOf(key));
        // The counter is reset only after the last tracked view is gone, not on every detach.
        if (((Map) pixelCopyCapturer.mapFactory.getValue()).isEmpty()) {
            ((AtomicInteger) DigestHolder.digest.getValue()).set(10);
        }
    }
}
