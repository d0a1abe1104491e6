/*
 * Singleton factory that creates a new WeakRegistry on every invocation.
 */
package com.amplitude

internal object EventQueueFactory : () -> WeakRegistry {
    override fun invoke() = WeakRegistry()
}
