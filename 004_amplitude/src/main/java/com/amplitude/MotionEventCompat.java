/*
 * Reads a MotionEvent's raw screen coordinates, using the pointer-index overload for pointer 0 on
 * API 29 and newer and the older single-value getters below that.
 */
package com.amplitude;

import android.os.Build;
import android.view.MotionEvent;

public abstract class MotionEventCompat {
    public static float getRawX(MotionEvent motionEvent) {
        if (Build.VERSION.SDK_INT >= 29) {
            return motionEvent.getRawX(0);
        }
        return motionEvent.getRawX();
    }

    public static float getRawY(MotionEvent motionEvent) {
        if (Build.VERSION.SDK_INT >= 29) {
            return motionEvent.getRawY(0);
        }
        return motionEvent.getRawY();
    }
}
