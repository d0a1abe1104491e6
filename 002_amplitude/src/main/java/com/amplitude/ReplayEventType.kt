/*
 * Codes start at 2, so the ordinal cannot stand in for the code: FullSnapshot has ordinal 0 but
 * code 2.
 */
package com.amplitude

/**
 * Type of a recorded replay event, numbered as the replay player reads them.
 */
enum class ReplayEventType(val value: Int) {
    FullSnapshot(2),
    IncrementalSnapshot(3),
    Meta(4),
    Custom(5),
    Plugin(6);

    fun code(): Int = value
}
