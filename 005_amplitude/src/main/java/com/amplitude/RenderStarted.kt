/*
 * Builds a software rendering log message naming the thumbnail's key when invoked.
 */
package com.amplitude

internal class RenderStarted(val key: LayoutThumbnail) : () -> Any {
    fun threadName(): String = "Using software rendering for bitmap: ${key.key}"

    override fun invoke(): Any {
        return threadName()
    }
}
