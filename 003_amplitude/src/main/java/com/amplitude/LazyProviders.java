/*
 * Holds three independent shared lazy values; with Kotlin's default synchronized mode, each
 * factory runs once, when its value is first read.
 */
package com.amplitude;

import kotlin.Lazy;
import kotlin.LazyKt;

/**
 * Lazy providers shared across instances.
 */
public abstract class LazyProviders {
    public static final Lazy first = LazyKt.lazy(LazyFactoryOne.INSTANCE);
    public static final Lazy second = LazyKt.lazy(LazyFactoryTwo.INSTANCE);
    public static final Lazy third = LazyKt.lazy(LazyFactoryThree.INSTANCE);
}
