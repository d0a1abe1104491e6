/*
 * Tallies view nodes by class name in one shared map, walking each tree depth-first, only while
 * the logger has DEBUG enabled.
 */
package com.amplitude

import com.amplitude.common.Logger

/**
 * Counts captured view nodes per class name while debug logging is enabled.
 */
internal object LogStats {
    val counts: MutableMap<String, ComparableItem> = mutableMapOf<String, ComparableItem>()
    var logger: DiagnosticLogger? = null
    var counterLimit = 0
    var counter = 0

    @Suppress("unused")
    var threshold = 0f

    fun countNodes(node: ViewNode) {
        // With no logger or DEBUG off, the node and its whole subtree are skipped.
        if (logger?.isEnabled(Logger.LogMode.DEBUG) == true) {
            val className = node.className
            node.transientProps::class.java
            val item =
                counts[className]?.apply {
                    this.value = this.value
                    count++
                } ?: ComparableItem(className)
            // Tallies persist across calls, and nothing here clears the map.
            counts[className] = item
            for (child in node.childNodes) {
                countNodes(child)
            }
        }
    }
}
