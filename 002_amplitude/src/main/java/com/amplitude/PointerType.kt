/*
 * A single pointer kind; code() returns the same number as value.
 */
package com.amplitude

/**
 * Pointer that made an interaction, numbered as the replay player reads them.
 */
enum class PointerType(val value: Int) {
    Touch(2);

    fun code(): Int = value
}
