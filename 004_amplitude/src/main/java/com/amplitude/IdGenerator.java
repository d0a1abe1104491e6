/*
 * Issues increasing int ids from one lazily created, shared AtomicInteger.
 */
package com.amplitude;

import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Lazy;
import kotlin.LazyKt;

public abstract class IdGenerator {
    public static final Lazy idCounter$delegate = LazyKt.lazy(CounterFactory.instance);

    public static int nextId() {
        // incrementAndGet returns the new value, so a counter at 10 yields 11.
        return ((AtomicInteger) idCounter$delegate.getValue()).incrementAndGet();
    }
}
