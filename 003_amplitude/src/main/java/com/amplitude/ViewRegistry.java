package com.amplitude;

import java.util.WeakHashMap;

public final class ViewRegistry {
    /**
     * Keys are weakly held, so entries go away once their keys are collected.
     */
    public final WeakHashMap cache = new WeakHashMap();
}
