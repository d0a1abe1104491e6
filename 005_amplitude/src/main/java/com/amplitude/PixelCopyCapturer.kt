package com.amplitude

import android.graphics.Bitmap
import android.os.HandlerThread
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.collection.LruCache
import com.amplitude.android.sessionreplay.config.MaskLevel
import com.amplitude.android.sessionreplay.config.PrivacyConfig

/**
 * Decides which views are masked and provides pooled bitmaps for PixelCopy captures.
 */
internal class PixelCopyCapturer(var privacyConfig: PrivacyConfig, private val logger: LoggerWrapper) {
    /**
     * Keyed by identity hash code; holds at most 1000 entries, evicting least recently used.
     */
    val bitmapCache = LruCache<Int, ViewMaskState>(1000)
    private val bitmapPool = lazy(BitmapPoolFactory)
    private val viewChecker = ViewChecker()
    /**
     * The thread starts at construction and runs until stop is called.
     */
    private val handlerThread = HandlerThread("PixelCopyThread").apply { start() }
    private val mapFactory = lazy(MapFactory)

    /**
     * Takes a pooled bitmap of the given size, or creates a new one if none is free.
     */
    internal fun obtainBitmap(
        width: Int,
        height: Int,
    ): Bitmap {
        val pool = bitmapPool.value
        // The pool is shared with whatever returns bitmaps, so lookup and removal happen under its
        // lock.
        return synchronized(pool) {
            val key = BitmapPool.keyFor(width, height)
            // getOrPut leaves an empty set for new sizes; a taken bitmap is removed so no two
            // callers share it.
            val bitmap =
                pool.bitmaps
                    .getOrPut(key) { mutableSetOf() }
                    .firstOrNull()
                    ?.also { pool.bitmaps[key]?.remove(it) }

            // Nothing free in the pool for this size, so a new ARGB_8888 bitmap is allocated and
            // never added here.
            bitmap ?: Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        }
    }

    /**
     * Checks if a view needs to be masked (hidden) based on the current privacy configuration.
     * This method optimizes for performance using a cache where possible.
     *
     * @param view The view to evaluate for masking
     * @param identityHashCode A unique identifier for this view instance
     * @param viewValue The mask tag set on the view, if any
     * @return ViewMaskState object
     */
    fun maskViewRecord(view: View, identityHashCode: Int, viewValue: String?): ViewMaskState {
        // Check the cache first
        val cachedMaskResult = bitmapCache.get(identityHashCode)

        // Visibility is computed on every call, even when a cached result is returned.
        val isVisible = viewChecker.isVisible(view)
        if (cachedMaskResult != null) {
            // A DELAYED entry with delay 500 created at t=1000 refreshes at t=1501 only if the
            // view is visible.
            val shouldRefresh = when (cachedMaskResult.maskType) {
                // Re-evaluate a visible view once its delay has passed
                MaskType.DELAYED -> isVisible && (System.currentTimeMillis() - cachedMaskResult.timestamp > cachedMaskResult.delay)
                // Do not call ViewMaskChecker if view is not visible
                MaskType.NONE -> isVisible
                // Re-evaluate once more than 1 second has passed
                MaskType.TIMED, MaskType.TIMED_PENDING -> System.currentTimeMillis() - cachedMaskResult.timestamp > 1000
                // All other mask types keep the cached result
                else -> false
            }
            // A refresh for an entry that needs one overwrites it in the cache below.
            if (!shouldRefresh) {
                return cachedMaskResult
            }
        }

        // Determine if view should be masked based on current config
        val shouldMask = when {
            // Never mask views marked with the unmask tag
            viewValue == "amp-unmask" -> false
            // Always mask views marked with the mask tag
            viewValue == "amp-mask" -> true
            else -> when (privacyConfig.maskLevel) {
                // If the privacy allows we check if the view should be masked based on the view type
                MaskLevel.LIGHT -> ViewMaskChecker.shouldMask(view)
                // TextField can hide password or sensitive data in medium or conservative mode
                MaskLevel.MEDIUM -> ViewMaskChecker.shouldMask(view) || view is EditText
                // TextView covers EditText too, so conservative masks every text view.
                MaskLevel.CONSERVATIVE -> ViewMaskChecker.shouldMask(view) || view is EditText || view is TextView
                // No mask level configured
                null -> false
            }
        }

        // A fresh state replaces any cached one, resetting its timestamp.
        val viewMaskState = ViewMaskState(view, logger, shouldMask, this@PixelCopyCapturer)
        bitmapCache.put(identityHashCode, viewMaskState)
        return viewMaskState
    }

    /**
     * Stops the capturer by quitting the handler thread.
     */
    internal fun stop() {
        // Queued work finishes first; the thread cannot be restarted afterwards.
        handlerThread.quitSafely()
    }
}
