/*
 * Builds, on demand, a message string naming the view's runtime class, where simpleName may be
 * null.
 */
package com.amplitude

import android.view.View

internal class ComposeRootNullMessage(
    private val view: View
) : () -> String {
    override fun invoke(): String = "ComposeView root node is null. Skipping. " + view::class.simpleName
}
