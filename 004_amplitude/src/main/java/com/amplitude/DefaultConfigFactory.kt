/*
 * Looks up the Compose AndroidComposeView class, giving null when loading it throws.
 */
package com.amplitude

object DefaultConfigFactory: ()-> Class<*>? {
    override fun invoke(): Class<*>? {
        return try {
            Class.forName("androidx.compose.ui.platform.AndroidComposeView")
        } catch (e: Throwable) {
            null
        }

    }

}
