package com.amplitude

import android.view.View

/**
 * Lazy log message for a ComposeView whose root node is null. The
 * reflective class-name lookup only runs when the message is built.
 */
internal class ComposeRootNullMessage(private val view: View) : () -> String {
    /**
     * Building the string only when invoked means the class-name lookup is skipped when the
     * message is never logged.
     */
    override fun invoke(): String = message()

    fun message(): String = "ComposeView root node is null. Skipping. ${view::class.simpleName}"
}
