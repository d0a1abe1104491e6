/*
 * View helpers: isVisible needs an attached, VISIBLE, non-zero-sized, non-ViewStub view with alpha
 * of at least 0.001, and hasTag compares a String tag case-insensitively.
 */
package com.amplitude

import android.view.View
import android.view.ViewStub

internal fun View.isVisible(): Boolean {
    return isAttachedToWindow && visibility == View.VISIBLE && width > 0 && height > 0 && alpha >= 0.001 && this !is ViewStub
}

internal fun View.hasTag(tag: String): Boolean {
    return (this.tag as? String)?.equals(tag, ignoreCase = true) == true
}
