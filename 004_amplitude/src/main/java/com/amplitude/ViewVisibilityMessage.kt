package com.amplitude

import android.view.View

/**
 * Message producer that returns a diagnostic string about [view] and its visibility.
 * The message is built on demand when logging is enabled.
 */
internal class ViewVisibilityMessage(private val view: View) : () -> String {
    override operator fun invoke(): String {
        // INVISIBLE and GONE both report false. Visibility is read when the message is built.
        val visible = view.visibility == View.VISIBLE
        return "[attachToView] view=$view. Visible: $visible"
    }
}
