/*
 * Hands out integers from one lazily created shared atomic counter; each nextId call increments it
 * and returns the new value.
 */
package com.amplitude;

import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Lazy;
import kotlin.LazyKt;

public abstract class IdGenerator {
    public static final Lazy idCounter = LazyKt.lazy(IdCounterFactory.INSTANCE);

    public static int nextId() {
        return ((AtomicInteger)idCounter.getValue()).incrementAndGet();
    }
}
