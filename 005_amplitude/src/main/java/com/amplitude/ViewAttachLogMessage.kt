package com.amplitude

import android.view.View

/**
 * Message factory for lazy logging of view attachment.
 */
internal class ViewAttachLogMessage(private val view: View) : () -> String {
    override fun invoke(): String = describeView()

    fun describeView(): String {
        // Visibility is read when the message is built, so it reflects the view at log time.
        val visible = view.visibility == android.view.View.VISIBLE
        return "[attachToView] view=$view. Visible: $visible"
    }
}
