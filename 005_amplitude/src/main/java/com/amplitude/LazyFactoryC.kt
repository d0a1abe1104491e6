/*
 * Returns Modifier.Node's declared child field made accessible, or null if reflection throws
 * anything other than a cancellation exception, which propagates.
 */
package com.amplitude

import androidx.compose.ui.Modifier
import java.util.concurrent.CancellationException

internal object LazyFactoryC : () -> Any? {
    override fun invoke(): Any? {
        return try {
            val field = Modifier.Node::class.java.getDeclaredField("child")
            field.isAccessible = true
            field
        } catch (e: Throwable) {
            if (e !is CancellationException) null else throw e
        }
    }
}
