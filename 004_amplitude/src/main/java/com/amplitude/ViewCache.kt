/*
 * Decides whether each view is masked and caches that choice in an LRU keyed by view hash. The
 * choice comes from an exact tag or from the privacy mask level. A cached state is reused unless
 * the rule for its view kind calls for a rebuild. The class also hands out pooled bitmaps, maps
 * node identities to generated ids and owns a pre-draw listener registry. It also owns a
 * HandlerThread, which construction starts and release() quits, and construction publishes the
 * privacy config to PrivacyConfigHolder.
 */
package com.amplitude

import android.graphics.Bitmap
import android.os.HandlerThread
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.collection.LruCache
import com.amplitude.android.sessionreplay.config.MaskLevel
import com.amplitude.android.sessionreplay.config.PrivacyConfig

internal class ViewCache(
    privacyConfig: PrivacyConfig,
    private val logger: DiagnosticLogger,
) {

    /**
     * Holds at most 1000 mask states, each counting as one entry; the least recently used entry is
     * evicted first.
     */
    private val cache = LruCache<Int, Any>(CACHE_SIZE)
    /**
     * Lazy, so the map is only created when nodeId first runs.
     */
    private val nodeIds: Lazy<MutableMap<Int, Int>> = lazy { mutableMapOf() }
    private val bitmapPool: Lazy<BitmapPool> =
        lazy(MemoryCacheFactory.instance)
    val visibilityChecker = PreDrawListenerRegistry()
    val thread = HandlerThread("PixelCopyThread")
    private var privacyConfig: PrivacyConfig = privacyConfig

    init {
        thread.start()
        PrivacyConfigHolder.config = this.privacyConfig
    }

    fun getMaskState(view: View, viewHash: Int, tag: String?): MaskState {
        val impl = cache.get(viewHash) as? MaskState
        // Called on every lookup, hits and misses alike; its Boolean result is used as the
        // recycled flag below.
        val isRecycled = visibilityChecker.removeListener(view)
        if (impl != null) {
            // Example: an Image state stamped at 5000 ms is reused at 6000 and rebuilt at 6001,
            // because 1001 > 1000. A Compound state needs both the recycled flag and more than its
            // own duration elapsed. Text states and states with a null kind are never rebuilt
            // here.
            val shouldRetore = when (impl.kind) {
                ViewKind.Element -> isRecycled
                ViewKind.Compound -> isRecycled && (System.currentTimeMillis() - impl.timestamp) > impl.duration
                ViewKind.Text -> false
                ViewKind.Image, ViewKind.Video -> {
                    System.currentTimeMillis() - impl.timestamp > 1000
                }

                null -> false
            }
            if (!shouldRetore) {
                return impl
            }
        }

        // An exact tag match overrides the mask level; CONSERVATIVE masks every TextView, MODERATE
        // editable fields, COMFORTABLE only detected sensitive views.
        val newState = MaskState(view, logger, when (tag) {
            UNMASK_TAG -> false
            MASK_TAG -> true
            else -> when (privacyConfig.maskLevel) {
                MaskLevel.COMFORTABLE -> SensitiveFieldDetector.isSensitive(view)
                MaskLevel.MODERATE -> SensitiveFieldDetector.isSensitive(view) || view is EditText
                MaskLevel.CONSERVATIVE -> SensitiveFieldDetector.isSensitive(view) || view is EditText || view is TextView
                null -> false
            }
        }, this);

        // Replaces any stale entry stored under the same hash.
        cache.put(viewHash, newState)
        return newState
    }

    fun obtainBitmap(width: Int, height: Int): Bitmap {
        val pool = bitmapPool.value
        // The pool lock covers both lookup and removal, so two callers cannot take the same
        // bitmap; a returned bitmap is no longer in the pool.
        synchronized(pool) {
            val key = BitmapPool.key(width, height)
            // Bitmaps are grouped by exact width and height, so a bitmap is only reused for the
            // same size.
            val bitmaps = pool.bitmaps.getOrPut(key) { LinkedHashSet() }
            val bitmap = bitmaps.firstOrNull()
            if (bitmap != null) {
                bitmaps.remove(bitmap)
            }
            // reuse a pooled bitmap of this size when one is free
            return bitmap ?: Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        }
    }

    fun release() {
        // quitSafely lets messages that are already due finish before the looper stops.
        thread.quitSafely()
    }

    companion object {
        private const val CACHE_SIZE = 1000
        private const val MASK_TAG = "amp-mask"
        private const val UNMASK_TAG = "amp-unmask"

        /**
         * Gives each node identity hash a generated id on first sight and returns that same id on
         * later calls.
         */
        fun nodeId(cache: ViewCache, node: Any): Int {
            val nodes = cache.nodeIds.value
            val key = System.identityHashCode(node)
            var id = nodes[key]
            if (id == null) {
                id = IdGenerator.nextId()
                nodes[key] = id
            }
            return id
        }
    }
}
