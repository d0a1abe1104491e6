/*
 * Records a composable's draw modifiers into Android Pictures at 0.4 scale when the holder is
 * built, then rasterizes them into one bitmap and encodes it on the first encode call. The
 * constructor walks the modifier list in order; layer modifiers multiply a running alpha, and only
 * draw modifiers that come after a layer get its alpha. encode picks a HardwareRenderer path on
 * API 29+ when any picture needs hardware acceleration, and otherwise draws into a pooled software
 * bitmap. Both paths use drawPictures to place each picture relative to origin. The pictures are
 * cleared after the first attempt, and the encoded string is cached.
 */
package com.amplitude

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.HardwareRenderer
import android.graphics.Picture
import android.graphics.PixelFormat
import android.graphics.PorterDuff
import android.graphics.RenderNode
import android.hardware.HardwareBuffer
import android.media.Image
import android.media.ImageReader
import android.os.Build

import androidx.annotation.RequiresApi
import androidx.compose.ui.graphics.Canvas as ComposeCanvas
import androidx.compose.ui.layout.boundsInParent

internal class CompositionDataHolder(
    compositionData: CompositionData,
    logger: ReplayLogger
) : PayloadSerializer {
    private val id = compositionData.id

    private val width = compositionData.width
    private val height = compositionData.height

    private val origin = compositionData.origin

    /**
     * Scaled output size, e.g. a width of 250 gives 100; a width of 2 gives 0.8, which truncates
     * to 0.
     */
    private val scaledWidth = (width * COMPOSABLE_SCALE_FACTOR).toInt()
    private val scaledHeight = (height * COMPOSABLE_SCALE_FACTOR).toInt()

    private val pictures = mutableListOf<RecordedPicture>()

    private var encoded: String? = null

    init {
        // A zero scaled dimension records nothing, so encode finds no pictures and returns null.
        if (scaledWidth > 0 && scaledHeight > 0) {
            // Running product of layer alphas seen so far, e.g. layers of 0.5 and 0.5 give 0.25 to
            // later draw modifiers.
            var alpha = compositionData.alpha

            for (it in compositionData.modifiers) {
                @Suppress("DEPRECATION_ERROR")
                val draw = it.drawModifier
                if (draw != null) {
                    val coordinator = it.node.coordinator
                    val bounds = coordinator.coordinates.boundsInParent()

                    val pictureWidth = (bounds.width * COMPOSABLE_SCALE_FACTOR).toInt()
                    val pictureHeight = (bounds.height * COMPOSABLE_SCALE_FACTOR).toInt()

                    val picture = Picture()

                    // The picture is sized to the scaled bounds, and the canvas is scaled below,
                    // so drawing in unscaled units fits inside it.
                    val pictureCanvas = picture.beginRecording(pictureWidth, pictureHeight)
                    val canvas = if (compositionData.useNativeCanvas) {
                        RecordingCanvas(pictureCanvas)
                    } else {
                        pictureCanvas
                    }
                    val composeCanvas = ComposeCanvas(canvas)
                    val scope = ScaledDrawScope(
                        CanvasDrawContext(
                            density = compositionData.density,
                            fontScale = compositionData.fontScale,
                            canvas = composeCanvas,
                            size = bounds.size
                        )
                    )
                    scope.globalAlpha *= alpha
                    composeCanvas.scale(COMPOSABLE_SCALE_FACTOR, COMPOSABLE_SCALE_FACTOR)

                    // A throwing draw is logged, but the recording is still ended and the partial
                    // picture is kept.
                    try {
                        draw.draw(scope)
                    } catch (e: Throwable) {
                        logger.error(DrawErrorLog(e))
                    }

                    picture.endRecording()

                    pictures.add(RecordedPicture(picture, bounds.topLeft))
                } else {
                    val layer = it.node.layer
                    if (layer != null) {
                        alpha *= layer.alpha
                    }
                }
            }
        }
    }

    override fun encode(viewCache: RequestContext, logger: ReplayLogger): String? {
        var bitmap: Bitmap? = null

        try {
            // A cached result or an empty list skips rendering, so repeat calls return the first
            // outcome.
            if (encoded == null && pictures.isNotEmpty()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                    pictures.any { it.picture.requiresHardwareAcceleration() }
                ) {
                    logger.debug(HardwareRenderingLog(this))
                    encoded = encodeWithHardware()
                    bitmap = null
                } else {
                    logger.debug(SoftwareRenderingLog(this))
                    bitmap = viewCache.obtainBitmap(scaledWidth, scaledHeight)

                    val canvas = Canvas(bitmap)

                    drawPictures(canvas)

                    encoded = BitmapEncoder.encode(bitmap)

                    // Clears the pixels before the bitmap goes back to the pool, so the next
                    // borrower starts transparent.
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
                }
            } else {
                bitmap = null
            }
        } catch (e: Throwable) {
            logger.warn(e, EncodeFailedLog)
            bitmap = null
        } finally {
            // Runs on success and failure, so the pictures are never rendered twice.
            pictures.clear()
        }

        if (bitmap != null) {
            viewCache.bitmapPool.value.release(bitmap)
        }

        return encoded
    }

    @RequiresApi(29)
    private fun encodeWithHardware(): String? {
        // The node covers the full scaled area, and its display list holds every picture at its
        // offset.
        return RenderNode(id).apply { setPosition(0, 0, scaledWidth, scaledHeight) }.run {
            drawPictures(beginRecording())

            endRecording()

            var reader: ImageReader? = null
            var renderer: HardwareRenderer? = null
            var image: Image? = null
            var hardwareBuffer: HardwareBuffer? = null

            try {
                // One image is enough for a single frame; the GPU usage flags let the renderer
                // draw into it and let the buffer be wrapped as a Bitmap.
                reader = ImageReader.newInstance(
                    scaledWidth,
                    scaledHeight,
                    PixelFormat.RGBA_8888,
                    1,
                    HardwareBuffer.USAGE_GPU_SAMPLED_IMAGE or HardwareBuffer.USAGE_GPU_COLOR_OUTPUT
                )

                renderer = HardwareRenderer().apply {
                    setSurface(reader.surface)
                    setContentRoot(this@run)
                    // Waiting for present makes sure the frame is complete before acquireNextImage
                    // reads it.
                    createRenderRequest().setWaitForPresent(true).syncAndDraw()
                }

                image = reader.acquireNextImage() ?: throw RuntimeException("No Image")

                hardwareBuffer = image.hardwareBuffer ?: throw RuntimeException("No HardwareBuffer")

                val bitmap =
                    Bitmap.wrapHardwareBuffer(hardwareBuffer, null)
                        ?: throw RuntimeException("Create Bitmap Failed")

                return BitmapEncoder.encode(bitmap)
            } finally {
                hardwareBuffer?.close()
                image?.close()
                renderer?.destroy()
                reader?.close()

                this@run.discardDisplayList()
            }
        }
    }

    private fun drawPictures(canvas: Canvas) {
        for (it in pictures) {
            // Save and restore keep each translation from adding to the next picture's offset.
            val saveCount = canvas.save()
            try {
                // E.g. topLeft (100,50) with origin (40,10) gives (60,40)*0.4 = (24,16).
                val offset = (it.topLeft - origin) * COMPOSABLE_SCALE_FACTOR
                canvas.translate(offset.x, offset.y)
                canvas.drawPicture(it.picture)
            } finally {
                canvas.restoreToCount(saveCount)
            }
        }
    }

    private companion object {
        const val COMPOSABLE_SCALE_FACTOR = 0.4f
    }
}
