/*
 * Builds a BitmapPool sized to one fifth of the maximum heap, e.g. 500 MB gives 100 MB.
 */
package com.amplitude

internal object BitmapPoolFactory : () -> BitmapPool {
    override fun invoke(): BitmapPool {
        val maxMemory = Runtime.getRuntime().maxMemory()
        val cacheSize = (maxMemory / 5).toInt()
        return BitmapPool(cacheSize)
    }
}
