/*
 * Returns the accessible head field of the class held by LazyHolderOne's first delegate, or null
 * when that class is absent or the lookup throws; cancellation is rethrown.
 */
package com.amplitude

import java.util.concurrent.CancellationException

internal object LazyFactoryB : () -> Any? {
    override fun invoke(): Any? {
        val chainClass = LazyHolderOne.`first$delegate`.value as Class<*>? ?: return null
        return try {
            val field = chainClass.getDeclaredField("head")
            field.isAccessible = true
            field
        } catch (e: Throwable) {
            if (e !is CancellationException) null else throw e
        }
    }
}
