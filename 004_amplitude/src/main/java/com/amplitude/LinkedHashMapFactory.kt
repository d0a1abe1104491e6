package com.amplitude

/**
 * Factory for creating empty LinkedHashMap instances.
 */
internal object LinkedHashMapFactory : () -> Any {
    override fun invoke(): Any {
        // Returns a new map each call, keeping insertion order for iteration.
        return LinkedHashMap<Any, Any>()
    }
}
