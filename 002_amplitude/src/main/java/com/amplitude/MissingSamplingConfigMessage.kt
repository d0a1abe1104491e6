/*
 * Fixed log text for a remote config that carries no sampling section.
 */
package com.amplitude

internal object MissingSamplingConfigMessage : () -> String {
    override fun invoke(): String {
        return "Missing sampling config in remote config"
    }
}
