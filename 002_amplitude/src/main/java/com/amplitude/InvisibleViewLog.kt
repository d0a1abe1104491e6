/*
 * Builds a skip message naming the runtime class of an invisible view.
 */
package com.amplitude

class InvisibleViewLog(
    private val viewNode: ViewNodeInfo,
) {
    fun buildMessage(): String {
        return "View is not visible. Skipping. ${viewNode.view::class.simpleName}"
    }
}
