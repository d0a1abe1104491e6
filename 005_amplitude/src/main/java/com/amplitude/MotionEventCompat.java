/*
 * Reads an event's raw screen X or Y. From Android Q on it uses the pointer-index overload for
 * pointer 0; earlier versions use the no-argument form, which reports the first pointer.
 */
package com.amplitude;

import android.os.Build;
import android.view.MotionEvent;

public abstract class MotionEventCompat {

    public static float getRawX(MotionEvent motionEvent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return motionEvent.getRawX(0);
        } else {
            return motionEvent.getRawX();
        }
    }

    public static float getRawY(MotionEvent motionEvent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return motionEvent.getRawY(0);
        } else {
            return motionEvent.getRawY();
        }
    }

}
