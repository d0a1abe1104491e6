/*
 * Tracks bitmaps two ways: in a byte-bounded LRU cache and in buckets grouped by width and height.
 * The cache prunes buckets on removal, so both views stay in step.
 */
package com.amplitude;

import android.graphics.Bitmap;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;

public final class BitmapPool {
    public final BitmapLruCache lruCache;
    public final LinkedHashMap sizeBuckets;

    public BitmapPool(int i) {
        this.lruCache = new BitmapLruCache(this, i);
        this.sizeBuckets = new LinkedHashMap();
    }

    /**
     * Builds the bucket key, for example 100 and 200 give "100-200".
     */
    public static String keyFor(int i, int i2) {
        return i + "-" + i2;
    }

    /**
     * Synchronized: recycled bitmaps are skipped, the others enter the cache and then their size
     * bucket, which is created on first use.
     */
    public final synchronized void put(Bitmap bitmap) {
        if (bitmap.isRecycled()) {
            return;
        }
        String keyFor = keyFor(bitmap.getWidth(), bitmap.getHeight());
        this.lruCache.put(bitmap, bitmap);
        LinkedHashMap linkedHashMap = this.sizeBuckets;
        Object obj = linkedHashMap.get(keyFor);
        if (obj == null) {
            obj = new LinkedHashSet();
            linkedHashMap.put(keyFor, obj);
        }
        ((Set) obj).add(bitmap);
    }
}
