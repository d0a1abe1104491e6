/*
 * Builds, only when invoked, a debug message naming the view being detached.
 */
package com.amplitude

import android.view.View

internal class DetachedViewLog(private val view: View) : () -> String {
    override fun invoke() = detachMessage()

    private fun detachMessage() = "[detachFromView] view=$view"
}
