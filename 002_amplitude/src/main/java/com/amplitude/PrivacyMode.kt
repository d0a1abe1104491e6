/*
 * Ordinal comparisons follow the declaration order, so inserting a mode between others changes
 * which one a merger keeps.
 */
package com.amplitude

/**
 * Privacy of a node, declared from least to most strict (mergers keep the later one).
 */
enum class PrivacyMode {
    DEFAULT,
    UNMASK,
    MASK,
    BLOCK;

    // Whole-node masking (a box instead of content) is BLOCK only; MASK masks text. The layer hash
    // of LayoutPrivacyResolver must match LayerTreeBuilder's, which boxes blocking nodes alone.
    fun isMasking(): Boolean = this == BLOCK

    fun isBlocking(): Boolean = this == BLOCK
}
