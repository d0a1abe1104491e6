package com.amplitude

import java.lang.reflect.Field
import java.util.concurrent.CancellationException

/**
 * Looks up the `nodes` field of the lazily resolved class and makes it accessible; null when unavailable.
 */
object DecoderFactory : () -> Field? {
    override fun invoke(): Field? {
        val clazz = LazyFactories.processorLazy.value ?: return null
        return try {
            clazz.getDeclaredField("nodes").apply { isAccessible = true }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            null
        }
    }
}
