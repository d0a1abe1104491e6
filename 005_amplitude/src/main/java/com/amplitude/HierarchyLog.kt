/*
 * Lazily formats a view-node hierarchy string beneath a fixed header line.
 */
package com.amplitude

class HierarchyLog(val hierarchy: String):() -> String {

    override operator fun invoke(): String = message()

    fun message(): String {
        return "RRMobileViewNode Hierarchy:\n$hierarchy"
    }
}
