/*
 * Lazy value in PUBLICATION mode: concurrent first reads may each run the factory, but only one
 * result is kept.
 */
package com.amplitude;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;

public abstract class LazyInstances {
   public static final Lazy instance$delegate = LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, DigestFactoryHolder.INSTANCE);
}
