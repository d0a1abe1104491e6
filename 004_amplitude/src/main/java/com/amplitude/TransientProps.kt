package com.amplitude

internal data class TransientProps(
    /**
     * Renderer used for the bitmap fallback; excluded from serialization.
     */
    @Transient var bitmapRendering: KeyResolver? = null,
    val duration: Long = 0
)
