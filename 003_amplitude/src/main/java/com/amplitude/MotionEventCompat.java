package com.amplitude;

import android.os.Build;
import android.view.MotionEvent;

/**
 * Compatibility wrapper for raw motion event coordinates across Android API levels.
 */
public abstract class MotionEventCompat {
    /**
     * On API 29 and up, reads pointer 0 explicitly; older levels use the single-argument getter.
     */
    public static final float rawX(MotionEvent event) {
        return Build.VERSION.SDK_INT >= 29 ? event.getRawX(0) : event.getRawX();
    }

    public static final float rawY(MotionEvent event) {
        return Build.VERSION.SDK_INT >= 29 ? event.getRawY(0) : event.getRawY();
    }
}
