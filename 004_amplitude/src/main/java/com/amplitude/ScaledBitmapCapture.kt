/*
 * Turns a captured picture into a JPEG-encoded string key, rendering a bitmap at the given scale
 * on first request and caching the result.
 */
package com.amplitude

import kotlin.math.roundToInt

internal class ScaledBitmapCapture : KeyResolver {
    private val capture: PictureHolder

    private val scale: Float

    private var cachedEncoding: String? = null

    constructor(capture: PictureHolder, scale: Float) {
        this.capture = capture
        // A zero or negative scale falls back to 1, so no division or bitmap scaling uses such a
        // factor.
        this.scale = if (scale > 0) scale else 1f
        // Scaled dimensions are computed but not kept
        this.capture.picture.width.div(this.scale).roundToInt().coerceAtLeast(1)
        this.capture.picture.height.div(this.scale).roundToInt().coerceAtLeast(1)
    }

    override fun resolveKey(logger: DiagnosticLogger, viewCache: ViewCache): String? {
        val cached = cachedEncoding
        if (cached != null) return cached
        val encoding = try {
            val bitmap = capture.picture.pictureToBitmap(scale)
            bitmap?.asJPEG()
        } catch (t: Throwable) {
            logger.logThrowable(t, ErrorSource.BITMAP_CAPTURE)
            null
        }
        // A null result is stored too, but the check above only returns non-null values, so a
        // failed encoding is retried next call.
        cachedEncoding = encoding
        return encoding
    }
}
