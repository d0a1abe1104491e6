package com.amplitude;

import java.util.IdentityHashMap;

public final class LayerContext {
    /**
     * Keys are matched by reference, not equals().
     */
    public final IdentityHashMap entries;

    public LayerContext(IdentityHashMap entries) {
        this.entries = entries;
    }
}
