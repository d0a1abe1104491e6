/*
 * Loads the Compose LayoutNode class by reflection and returns null when it cannot be loaded, but
 * rethrows cancellation.
 */
package com.amplitude

import java.util.concurrent.CancellationException

internal object DecoderFactory : () -> Class<*>? {
    override fun invoke(): Class<*>? =
        try {
            Class.forName("androidx.compose.ui.node.LayoutNode")
        } catch (ex: Throwable) {
            if (ex is CancellationException) throw ex

            null
        }
}
