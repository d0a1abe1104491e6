/*
 * Loads the Compose view class reflectively and yields null when it cannot be loaded.
 */
package com.amplitude

internal val ComposeViewClassLookup: () -> Class<*>? = {
    try {
        Class.forName("androidx.compose.ui.platform.AndroidComposeView")
    } catch (_: Throwable) {
        null
    }
}
