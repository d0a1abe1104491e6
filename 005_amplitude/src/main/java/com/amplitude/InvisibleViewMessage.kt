/*
 * On invoke, builds log text for skipping an invisible view, naming the holder view's simple class
 * name.
 */
package com.amplitude

class InvisibleViewMessage(
    private val holder: ViewNode2,
) : () -> String {
    override fun invoke(): String = message()

    private fun message(): String = "View is not visible. Skipping. ${holder.view::class.simpleName}"
}
