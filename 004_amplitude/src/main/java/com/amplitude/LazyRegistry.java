/*
 * Holds one lazily created value from SessionStoreFactory.instance, using Kotlin's default
 * synchronized lazy mode.
 */
package com.amplitude;

import kotlin.Lazy;
import kotlin.LazyKt;

public abstract class LazyRegistry {
    public static final Lazy lazyValue = LazyKt.lazy(SessionStoreFactory.instance);
}
