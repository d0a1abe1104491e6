/*
 * Builds a log line naming the detached view, formatted only when invoked.
 */
package com.amplitude

import android.view.View

class DetachedViewMessage(val view: View) : () -> String {
    private fun buildMessage(): String {
        return "[detachFromView] view=${view}"
    }

    override fun invoke(): String {
        return buildMessage()
    }
}
