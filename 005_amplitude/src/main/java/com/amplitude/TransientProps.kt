/*
 * Data holder whose bitmap rendering field is marked transient, unlike the private duration.
 */
package com.amplitude

data class TransientProps(
    @Transient var bitmapRendering: BitmapRendering? = null,
    private var duration: Long = 0
)
