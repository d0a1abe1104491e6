package com.amplitude

internal object CacheFactory : () -> Any {
    override fun invoke(): Any =
        BitmapPool(
            // Use 1/5th of the available memory for this memory cache.
            (Runtime.getRuntime().maxMemory() / 5L).toInt(),
        )
}
