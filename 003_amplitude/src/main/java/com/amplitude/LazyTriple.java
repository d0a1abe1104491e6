/*
 * Holds three independent shared lazy values, each built once by its own factory on first read.
 */
package com.amplitude;

import kotlin.Lazy;
import kotlin.LazyKt;

/**
 * Static lazy holder triple.
 */
public abstract class LazyTriple {
    public static final Lazy first = LazyKt.lazy(LazyFactoryC.INSTANCE);
    public static final Lazy second = LazyKt.lazy(LazyFactoryD.INSTANCE);
    public static final Lazy third = LazyKt.lazy(LazyFactoryE.INSTANCE);
}
