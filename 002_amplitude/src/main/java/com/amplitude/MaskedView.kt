/*
 * Records a view's drawing into a Picture inside the constructor, then turns it into a Base64
 * string the first time nameFor is called. That first call caches the string and drops the
 * picture. timestamp, captureInterval and captureMode are fixed at construction and are left to
 * callers to act on. Recording and encoding failures are logged and leave null rather than
 * throwing, so building a MaskedView never fails on a bad view.
 */
package com.amplitude

import android.graphics.Canvas
import android.graphics.Picture
import android.view.SurfaceView
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import java.lang.reflect.Method

/**
 * One capture of a view's own drawing (its background and onDraw, not its children), recorded
 * with text replaced by '*' when [masked]. The picture is encoded to Base64 once, on first use.
 */
internal class MaskedView(
    view: View,
    private val logger: SessionReplayLogger,
    val masked: Boolean,
    idGenerator: IdGenerator,
) : ColorSpec {
    /**
     * Wall-clock time of construction, which is also when the recording is made.
     */
    val timestamp: Long = System.currentTimeMillis()
    val captureInterval: Long = CAPTURE_INTERVAL

    /**
     * Groups are recaptured when invalidated and older than [captureInterval], other drawing
     * views whenever invalidated, images and surfaces after a timeout.
     */
    val captureMode: CaptureMode =
        when (view) {
            is SurfaceView, is TextureView -> CaptureMode.NONE
            is ImageView -> CaptureMode.FIRST_LAYOUT
            is ViewGroup -> CaptureMode.SCHEDULED_TIMEOUT
            else -> CaptureMode.SCHEDULED
        }

    private val viewType = view.javaClass.simpleName
    /**
     * Initialised after the constructor properties, so record already sees the final masked flag
     * and logger.
     */
    private var picture: Picture? = record(view, idGenerator)
    private var encoded: String? = null

    private fun record(view: View, idGenerator: IdGenerator): Picture? {
        // With a zero or negative size nothing is recorded, and nameFor then returns null.
        if (view.width <= 0 || view.height <= 0) return null
        return try {
            val recorder =
                RecorderFactory2.createCanvasRecorder(Canvas(), LayoutPrivacyResolver(idGenerator.privacyConfig))
            recorder.pictureWidth = view.width
            recorder.pictureHeight = view.height
            recorder.canRender = true
            recorder.maskText = masked
            // The background is drawn before the onDraw call, which is the order a View itself
            // uses, so content lands on top of it.
            view.background?.draw(recorder)
            // A masked view other than text shows only its background.
            if (!masked || view is TextView) {
                (OnDrawMethodLookupHolder.sharedLazy.value as Method?)?.invoke(view, recorder)
            }
            // The picture must be ended before it can be drawn. Without a cachedPicture the result
            // is null.
            recorder.cachedPicture?.let { recorded ->
                recorded.picture.endRecording()
                recorded.picture
            }
        } catch (t: Throwable) {
            // Catches any Throwable, including failures of the reflective call, so the constructor
            // still completes.
            logger.errorWithStack(t, Base64RenderingErrorMessage)
            null
        }
    }

    override fun nameFor(
        logger: SessionReplayLogger,
        idGenerator: IdGenerator,
    ): String? {
        // The cached string is returned on later calls; the picture is gone by then.
        encoded?.let { return it }
        val recorded = picture ?: return null
        logger.debugLazy(BitmapRenderingBase64Log(viewType))
        encoded =
            try {
                PictureRenderer.pictureToBitmap(recorded, 1f)?.let { BitmapEncoder.encodeToBase64(it) }
            } catch (t: Throwable) {
                logger.errorWithStack(t, Base64RenderingErrorMessage)
                null
            }
        // The picture is released after any attempt. If encoding fails once, later calls find both
        // encoded and picture null and return null without retrying.
        picture = null
        return encoded
    }

    companion object {
        /**
         * One value shared by every instance through captureInterval.
         */
        private const val CAPTURE_INTERVAL = 500L
    }
}
