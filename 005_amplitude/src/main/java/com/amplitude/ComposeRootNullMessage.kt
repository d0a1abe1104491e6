/*
 * On invoke, builds log text reporting a null Compose root node, naming the view's simple class
 * name.
 */
package com.amplitude

import android.view.View

class ComposeRootNullMessage(
    private val view: View,
) : () -> String {
    override fun invoke(): String = message()

    private fun message(): String = "ComposeView root node is null. Skipping. ${view::class.simpleName}"
}
