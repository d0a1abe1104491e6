package com.amplitude

import androidx.compose.ui.Modifier
import java.lang.reflect.Field
import java.util.concurrent.CancellationException

/**
 * Reads the [Modifier.Node] held in a reflected field of the given node, or null if unavailable.
 */
internal object ModifierNodeReader : (Modifier.Node) -> Any? {
    @Suppress("TooGenericExceptionCaught")
    override fun invoke(node: Modifier.Node): Any? =
        try {
            // The field is looked up lazily and may be null, in which case the result is null.
            val modifierNodeField: Field? =
                ModifierReflection.nodeField.value
            // A value that is not a Modifier.Node also gives null.
            modifierNodeField?.get(node) as? Modifier.Node
        } catch (t: Throwable) {
            // Cancellation is rethrown so coroutine cancellation still propagates; any other
            // failure yields null.
            if (t is CancellationException) throw t
            null
        }
}
