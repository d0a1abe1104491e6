/*
 * Declares two lazily computed shared values, one built by ClassAvailabilityCheck.instance and one
 * by DefaultConfigFactory.instance.
 */
package com.amplitude;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;

public abstract class LazyHolders {
    public static final Lazy lazyClassAvailability;
    public static final Lazy lazyDefaultConfig;

    static {
        // PUBLICATION mode: initializers may run more than once concurrently, but one result is
        // kept.
        LazyThreadSafetyMode mode = LazyThreadSafetyMode.PUBLICATION;
        lazyClassAvailability = LazyKt.lazy(mode, ClassAvailabilityCheck.instance);
        lazyDefaultConfig = LazyKt.lazy(mode, DefaultConfigFactory.instance);
    }
}
