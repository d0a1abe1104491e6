/*
 * Supplies a log message for attaching to a view; visibility is read on each invoke, and only
 * VISIBLE reports true.
 */
package com.amplitude

import android.view.View

internal class AttachToViewLogLambda(private val view: View) : () -> String {
    private val attachLogMessage: String
        get() {
            val isVisible = view.visibility == View.VISIBLE

            return "[attachToView] view=$view. Visible: $isVisible"
        }

    override fun invoke(): String {
        return attachLogMessage
    }
}
