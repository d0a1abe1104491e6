/*
 * Looks up the Compose view class by name at runtime, yielding null when loading fails.
 */
package com.amplitude

import android.view.ViewGroup
import java.util.concurrent.CancellationException

internal object ComposeViewClassLoader : () -> Class<out ViewGroup>? {
    override fun invoke(): Class<out ViewGroup>? {
        return try {
            Class.forName("androidx.compose.ui.platform.AndroidComposeView") as? Class<out ViewGroup>
        } catch (e: Throwable) {
            // Cancellation is rethrown so it still propagates; any other failure becomes null.
            if (e is CancellationException) {
                throw e
            } else {
                null
            }
        }
    }
}
