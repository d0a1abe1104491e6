/*
 * Lazily yields the hierarchy text unchanged, after a "View Hierarchy:" heading line.
 */
package com.amplitude

internal class ViewHierarchyMessage(val hierarchy: String) : () -> String {
    fun buildMessage(): String {
        val prettyXml = hierarchy

        return "View Hierarchy:\n$prettyXml"
    }

    override fun invoke(): String {
        return this.buildMessage()
    }
}
