package com.amplitude

/**
 * Privacy of a node, declared from least to most strict (mergers keep the later one).
 */
enum class PrivacyMode {
    DEFAULT,
    UNMASK,
    MASK,
    BLOCK;

    fun isMasking(): Boolean = this == MASK || this == BLOCK

    fun isBlocking(): Boolean = this == BLOCK
}
