/*
 * Builds on demand a log message that puts the hierarchy text after a View Hierarchy heading line.
 */
package com.amplitude

class ViewHierarchyLogMessage(private val hierarchy: String) : () -> String {
    fun viewHierarchyMessage(): String {
        return "View Hierarchy:\n" + this.hierarchy
    }

    override fun invoke(): String {
        return viewHierarchyMessage()
    }
}
