/*
 * Each call creates a fresh PreDrawRegistry; no instance is shared or cached.
 */
package com.amplitude

object ProviderFactory : () -> PreDrawRegistry {
    override fun invoke() = PreDrawRegistry()
}
