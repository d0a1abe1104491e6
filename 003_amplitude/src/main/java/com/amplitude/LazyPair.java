/*
 * Holds two independent shared lazy values, each built by its own factory on first access.
 */
package com.amplitude;

import kotlin.Lazy;
import kotlin.LazyKt;

/**
 * Static lazy holder pair.
 */
public abstract class LazyPair {
    public static final Lazy first = LazyKt.lazy(LazyFactoryA.INSTANCE);
    public static final Lazy second = LazyKt.lazy(LazyFactoryB.INSTANCE);
}
