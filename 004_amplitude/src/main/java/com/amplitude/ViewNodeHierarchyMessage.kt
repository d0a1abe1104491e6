/*
 * Log message supplier that puts the hierarchy text under a heading line.
 */
package com.amplitude

internal class ViewNodeHierarchyMessage(private val hierarchy: String) : () -> String {
    fun buildMessage() = "RRMobileViewNode Hierarchy:\n$hierarchy"

    override fun invoke(): String = buildMessage()
}
