/*
 * Keeps one shared lazy value; PUBLICATION mode may run the factory concurrently, but readers all
 * get the first stored result.
 */
package com.amplitude;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;

public abstract class LazyDefaults {
    public static final Lazy instance = LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, SharedLazyFactory.INSTANCE);
}
