/*
 * Reflectively fetches DelegatingNode's declared delegate field and makes it accessible;
 * cancellation is rethrown, while any other failure yields null so callers can skip that path.
 */
package com.amplitude

import androidx.compose.ui.node.DelegatingNode
import java.lang.reflect.Field
import java.util.concurrent.CancellationException

internal object DelegateFieldLookup : () -> Field? {
    override fun invoke(): Field? {
        return try {
            val field = DelegatingNode::class.java.getDeclaredField("delegate")
            field.setAccessible(true)
            field
        } catch (error: Throwable) {
            if (error is CancellationException) throw error
            null
        }
    }
}
