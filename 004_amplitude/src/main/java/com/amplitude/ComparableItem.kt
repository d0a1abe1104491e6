/*
 * Mutable record keyed by a string, tracking a timestamp that starts at 0 and an attempt count
 * that starts at 1.
 */
package com.amplitude

internal class ComparableItem(val key: String) {
    var timestamp: Long = 0
    var attempts: Int = 1
}
