package com.amplitude

/**
 * Factory for creating memory caches with heap-based size limits.
 *
 * Allocates 20% of the maximum heap for the cache.
 */
internal object MemoryCacheFactory : () -> Any {
    /**
     * Create a bounded memory cache sized to 20% of the maximum heap.
     *
     * @return BoundedCache instance
     */
    override fun invoke(): Any {
        val maxHeap = Runtime.getRuntime().maxMemory()
        // Uses one fifth of the maximum heap; for example 256 MB heap gives about 51 MB.
        val targetMaxSize = maxHeap / 5
        // Narrowed to Int, so a limit above Int.MAX_VALUE would wrap around.
        return BoundedCache(targetMaxSize.toInt())
    }
}
