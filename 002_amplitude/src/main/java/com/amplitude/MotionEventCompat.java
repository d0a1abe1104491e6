/*
 * Reads the raw screen X or Y of pointer index 0, using the indexed getter on API 29 and later and
 * the no-argument getter before that.
 */
package com.amplitude;

import android.os.Build;
import android.view.MotionEvent;

public abstract class MotionEventCompat {

  public static float rawX(MotionEvent event) {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
        ? event.getRawX(0)
        : event.getRawX();
  }

  public static float rawY(MotionEvent event) {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
        ? event.getRawY(0)
        : event.getRawY();
  }
}
