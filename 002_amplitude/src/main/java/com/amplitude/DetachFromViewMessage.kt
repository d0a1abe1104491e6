/*
 * Builds a log line naming the view, formatted only when the message is invoked.
 */
package com.amplitude

import android.view.View

/**
 * Message builder for detachFromView.
 */
internal class DetachFromViewMessage(private val view: View) : () -> String {
    override fun invoke(): String = "[detachFromView] view=$view"
}
