/*
 * Finds Modifier.Node's declared kindSet field by reflection and makes it accessible, returning
 * null when lookup fails but rethrowing cancellation so it is not swallowed.
 */
package com.amplitude

import androidx.compose.ui.Modifier
import java.lang.reflect.AccessibleObject
import java.util.concurrent.CancellationException

object KindSetFieldLookup: () -> AccessibleObject? {

    override fun invoke(): AccessibleObject? {
        return runCatching {
            val nodeClass = Modifier.Node::class.java
            nodeClass.getDeclaredField("kindSet").apply { isAccessible = true }
        }.onFailure { error ->
            if (error is CancellationException) throw error
        }.getOrNull()
    }
}
