package com.amplitude

import android.graphics.Bitmap

/**
 * A bitmap LRU cache bounded by the total byte size of its entries. Each cached bitmap is also
 * grouped under a "width-height" key.
 */
internal class BoundedCache(maxSize: Int) {
  val lruCache = BitmapLruCache(this, maxSize)
  val bitmapsBySize = mutableMapOf<String, MutableSet<Bitmap>>()

  fun addBitmap(bitmap: Bitmap) {
    synchronized(this) {
      if (bitmap.isRecycled) {
        return
      }

      val sizeKey = sizeKey(bitmap.width, bitmap.height)
      // The put may evict entries first, which drops them from their size groups through
      // entryRemoved.
      lruCache.put(bitmap, bitmap)
      bitmapsBySize.getOrPut(sizeKey) {
        mutableSetOf()
      }.add(bitmap)
    }
  }

  // Utility functions
  companion object {
    /**
     * For example, 100 by 50 gives "100-50".
     */
    fun sizeKey(width: Int, height: Int): String = "$width-$height"
  }
}
