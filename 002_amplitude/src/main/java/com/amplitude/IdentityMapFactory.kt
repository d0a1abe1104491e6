/*
 * Each call returns a new, empty, insertion-ordered mutable map.
 */
package com.amplitude

internal object IdentityMapFactory : () -> MutableMap<Any, Any> {
    override fun invoke(): MutableMap<Any, Any> {
        return LinkedHashMap()
    }
}
