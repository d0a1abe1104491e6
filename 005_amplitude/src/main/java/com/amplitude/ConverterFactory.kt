package com.amplitude

import java.lang.reflect.Field
import java.util.concurrent.CancellationException

/**
 * Looks up the `_zSortedChildren` field of the lazily resolved class and makes it accessible; null when unavailable.
 */
object ConverterFactory : () -> Field? {
    override fun invoke(): Field? {
        // No lookup is attempted when the class could not be resolved.
        val clazz = LazyFactories.processorLazy.value ?: return null
        return try {
            clazz.getDeclaredField("_zSortedChildren").apply { isAccessible = true }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            null
        }
    }
}
