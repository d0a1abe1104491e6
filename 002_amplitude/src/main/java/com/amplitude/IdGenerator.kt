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
 * Manages view capture identification and lifecycles.
 *
 * IdGenerator is responsible for:
 * - Matching Views to Captured Views
 * - Generating new Captured Views
 * - Determining whether each view is masked, from its privacy tag and the configured mask level
 * - Reusing bitmaps from a pool
 */
internal class IdGenerator(
    privacyConfig: PrivacyConfig,
    val sessionReplayLogger: SessionReplayLogger
) : LifecycleController {
    /**
     * Reassigning this does not update currentPrivacyConfig, which init sets only once.
     */
    var privacyConfig: PrivacyConfig = privacyConfig

    /**
     * Keyed by identity hash, so an id follows the object itself, not its equals or hashCode.
     */
    @JvmField
    internal val identityMap = lazy { mutableMapOf<Int, Int>() }

    // ID to captured view cache - uses an default LRU mechanism
    private val viewCache by lazy { LruCache<Int, MaskedView>(500) }
    // Reuse bitmaps to reduce allocations
    private val bitmapPool by lazy {
        BitmapPool(100)
    }
    // Tracks the views that were invalidated since their last capture
    private val viewRegistry by lazy { PreDrawRegistry() }

    /**
     * The thread is created and started only on first access to value.
     */
    private val handlerThread = lazy {
        HandlerThread("IdGenerator").also { handlerThread ->
            handlerThread.start()
        }
    }

    /**
     * Configure the global privacy tooling store
     */
    init {
        PrivacyConfigHolder.privacyConfig = this.privacyConfig
    }

    /**
     * Obtains the respective IdentityHashCode for a given [view]- we use the identity hash value to help with
     * matching Bitmaps and views between updates' - this allows us to avoid doing any recycling ops.
     */
    fun identityId(view: Any) =
        identityMap.value.getOrPut(System.identityHashCode(view)) { ViewIdCounter.nodeIdCounter.value.incrementAndGet() }

    /**
     * Returns the cached captured view for [id] while it is still current, otherwise captures
     * [view] anew with the masking decided by [privacyTag] and the configured mask level.
     */
    fun view(
        view: View,
        id: Int,
        privacyTag: String?,
    ): MaskedView {
        val maskedView = viewCache.get(id)
        val capturePending = viewRegistry.trackerFor(view).dirtyHashes.contains(view.hashCode())
        // Read once so every masking check below uses the same config.
        val config = privacyConfig
        // Explicit privacy tags take precedence over the configured mask level
        val masked =
            when (privacyTag) {
                "amp-unmask" -> false
                "amp-mask" -> true
                else ->
                    when (config.maskLevel) {
                        // Levels are cumulative; with a null level nothing is masked unless tagged
                        // "amp-mask".
                        MaskLevel.LIGHT -> isSensitiveView(view)
                        MaskLevel.MEDIUM -> isSensitiveView(view) || view is EditText
                        MaskLevel.CONSERVATIVE -> isSensitiveView(view) || view is EditText || view is TextView
                        null -> false
                    }
            }

        // A cached capture is reused only if its masking decision still matches; a changed
        // decision forces a new capture.
        if (maskedView != null && maskedView.masked == masked) {
            val refreshView =
                when (maskedView.captureMode) {
                    // E.g. interval 500 ms, last capture 600 ms ago and view invalidated:
                    // recapture.
                    CaptureMode.SCHEDULED_TIMEOUT ->
                        capturePending && System.currentTimeMillis() - maskedView.timestamp > maskedView.captureInterval
                    CaptureMode.SCHEDULED -> capturePending
                    // These modes ignore invalidation and recapture once the entry is over 1000 ms
                    // old; other modes keep the cached entry.
                    CaptureMode.FIRST_LAYOUT, CaptureMode.NONE ->
                        System.currentTimeMillis() - maskedView.timestamp > RE_CAPTURE_TIMEOUT
                    else -> false
                }
            if (!refreshView) {
                return maskedView
            }
        }

        val maskingView = MaskedView(view, sessionReplayLogger, masked, this)
        viewCache.put(id, maskingView)
        // Clears the invalidation mark so the next call does not recapture until the view is
        // invalidated again.
        viewRegistry.trackerFor(view).dirtyHashes.remove(view.hashCode())

        return maskingView
    }

    /**
     * Returns a Bitmap from the pool that matches the given dimensions, or creates a new one if none is found.
     */
    // Synchronized pool operations
    fun obtainBitmap(width: Int, height: Int): Bitmap {
        val pool = bitmapPool
        synchronized(pool) {
            val bitmaps = (pool.sizeBuckets as MutableMap<String, MutableSet<Bitmap>>).getOrPut(BitmapPool.keyFor(width, height)) { LinkedHashSet() }
            val bitmap = bitmaps.firstOrNull()
            if (bitmap != null) {
                // Removing it keeps the same bitmap from being handed out twice.
                bitmaps.remove(bitmap)
            }
            return bitmap ?: Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        }
    }

    override fun start() {
    }

    override fun stop() {
    }

    override fun pause() {
    }

    override fun shutdown() {
        // Checking first avoids creating and starting the thread just to quit it.
        if (handlerThread.isInitialized()) {
            handlerThread.value.quitSafely()
        }
    }

    private fun isSensitiveView(view: View) = AutofillDetector.isAutofillField(view)

    companion object {
        private const val RE_CAPTURE_TIMEOUT = 1000L
    }
}
