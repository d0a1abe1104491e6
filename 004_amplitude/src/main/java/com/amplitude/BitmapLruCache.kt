/*
 * LRU cache that uses each bitmap as both key and value, weighs entries by byte count, and keeps
 * the owning BoundedCache's size groups in step.
 */
package com.amplitude

import android.graphics.Bitmap
import android.util.LruCache

internal class BitmapLruCache(private val cache: BoundedCache, maxSize: Int) : LruCache<Bitmap, Bitmap>(maxSize) {
  override fun sizeOf(key: Bitmap, value: Bitmap): Int {
    return value.byteCount
  }

  override fun entryRemoved(evicted: Boolean, key: Bitmap, oldValue: Bitmap, newValue: Bitmap?) {
    // A null newValue means removal rather than replacement, so the bitmap also leaves its
    // width-height group.
    if (newValue == null) {
      cache.bitmapsBySize[BoundedCache.sizeKey(key.width, key.height)]?.remove(key)
    }
  }
}
