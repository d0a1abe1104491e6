/*
 * Bundles pre-draw, global layout and touch listeners with a window into one immutable holder.
 */
package com.amplitude

import android.view.ViewTreeObserver
import android.view.Window
import curtains.OnTouchEventListener

internal class ListenerHolder(
    val drawListener: ViewTreeObserver.OnPreDrawListener,
    val layoutListener: ViewTreeObserver.OnGlobalLayoutListener,
    val touchListener: OnTouchEventListener,
    val window: Window,
)
