/*
 * Mutable state shared while recording pictures: the current snapshot list, a scale factor and a
 * cache of layer slots keyed by integer.
 */
package com.amplitude;

import java.util.LinkedHashMap;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class ReplayState {
    public List<PictureSnapshot> items;
    /**
     * Starts at 1.0, meaning no scaling until set.
     */
    public float scale = 1.0f;
    public final LinkedHashMap<Integer, LayerSlot> cache;

    public ReplayState() {
        List<PictureSnapshot> list = CollectionsKt.emptyList();
        list.getClass();
        this.items = list;
        // LinkedHashMap keeps insertion order, so walking the cache follows the order slots were
        // added.
        this.cache = new LinkedHashMap();
    }
}
