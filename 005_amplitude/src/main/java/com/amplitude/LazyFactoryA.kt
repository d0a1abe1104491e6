/*
 * Loads the NodeChain class by name, returning null if loading throws, but cancellation exceptions
 * are rethrown.
 */
package com.amplitude

import java.util.concurrent.CancellationException

internal object LazyFactoryA : () -> Any? {
    override fun invoke(): Any? {
        return try {
            Class.forName("androidx.compose.ui.node.NodeChain")
        } catch (e: Throwable) {
            if (e !is CancellationException) null else throw e
        }
    }
}
