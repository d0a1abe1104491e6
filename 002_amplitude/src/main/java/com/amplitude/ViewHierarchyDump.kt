/*
 * Lazily builds a log message that prefixes the given hierarchy text.
 */
package com.amplitude

internal class ViewHierarchyDump(
    private val hierarchy: String,
) : () -> String {
    override fun invoke(): String = "RRMobileViewNode Hierarchy:\n$hierarchy"
}
