/*
 * Builds, only when invoked, a log message saying a hierarchy node is not visible, naming its
 * view's class.
 */
package com.amplitude

internal class HierarchyErrorLog(
    private val view: ViewHierarchyNode
) : ()->String {

    private fun notVisibleMessage(): String {
        return "View is not visible. Skipping. ${view.view::class.simpleName}"
    }

    override fun invoke(): String {
        return notVisibleMessage()
    }
}
