/*
 * An LRU cache of bitmaps, each keyed by itself, that removes bitmaps leaving the cache from the
 * owning pool's width-height buckets.
 */
package com.amplitude;

import android.graphics.Bitmap;
import android.util.LruCache;

import java.util.LinkedHashMap;
import java.util.Set;

public final class BitmapLruCache extends LruCache {
    public final BitmapPool pool;

    public BitmapLruCache(BitmapPool bitmapPool, int i) {
        super(i);
        this.pool = bitmapPool;
    }

    /**
     * obj is the key and obj3 the new value; a non-null new value means the same bitmap was put
     * again, so it stays in its bucket.
     */
    @Override
    public final void entryRemoved(boolean z, Object obj, Object obj2, Object obj3) {
        Bitmap bitmap = (Bitmap) obj;
        Bitmap bitmap3 = (Bitmap) obj3;
        if (bitmap3 != null) {
            return;
        }
        BitmapPool bitmapPool = this.pool;
        String keyFor = BitmapPool.keyFor(bitmap.getWidth(), bitmap.getHeight());
        LinkedHashMap linkedHashMap = bitmapPool.sizeBuckets;
        Set set = (Set) linkedHashMap.get(keyFor);
        if (set != null) {
            set.remove(bitmap);
        }
    }

    /**
     * Each entry weighs its pixel byte count, so the constructor's size is a byte budget.
     */
    @Override
    public final int sizeOf(Object obj, Object obj2) {
        Bitmap bitmap2 = (Bitmap) obj2;
        return bitmap2.getByteCount();
    }
}
