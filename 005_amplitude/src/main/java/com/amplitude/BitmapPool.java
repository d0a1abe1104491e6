/*
 * Keeps bitmaps in two structures: a BitmapLruCache that is built with a reference back to this
 * pool, and a map from a width-height key to the set of bitmaps with that size, in insertion
 * order. addBitmap is synchronized, so both structures change together under the pool's lock.
 */
package com.amplitude;

import android.graphics.Bitmap;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;

public final class BitmapPool {
    public final BitmapLruCache bitmapCache;
    public final LinkedHashMap bitmapsBySize;

    /**
     * For a 100 by 50 bitmap this gives the key "100-50".
     */
    public static String sizeKey(int width, int height) {
        return width + "-" + height;
    }

    public BitmapPool(int maxSize) {
        this.bitmapCache = new BitmapLruCache(this, maxSize);
        this.bitmapsBySize = new LinkedHashMap();
    }

    public final synchronized void addBitmap(Bitmap bitmap) {
        // Throws NullPointerException for a null bitmap before anything is stored.
        bitmap.getClass();
        // Recycled bitmaps are skipped and land in neither structure.
        if (!bitmap.isRecycled()) {
            String sizeKey = sizeKey(bitmap.getWidth(), bitmap.getHeight());
            BitmapLruCache bitmapCache2 = this.bitmapCache;
            bitmapCache2.put(bitmap, bitmap);
            LinkedHashMap bitmapsBySize2 = this.bitmapsBySize;
            Set set = (Set) bitmapsBySize2.get(sizeKey);
            // The first bitmap of a given size creates that size's set.
            if (set == null) {
                set = new LinkedHashSet();
                bitmapsBySize2.put(sizeKey, set);
            }
            set.add(bitmap);
        }
    }
}
