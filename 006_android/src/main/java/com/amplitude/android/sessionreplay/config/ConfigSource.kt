/*
 * Labels a config's origin with a lowercase string value.
 */
package com.amplitude.android.sessionreplay.config

internal enum class ConfigSource(val value: String) {
    LOCAL("local"),
    STORAGE("storage"),
    REMOTE("remote");

    /**
     * Prints that value instead of the constant name.
     */
    override fun toString(): String = value
}
