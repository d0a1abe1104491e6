/*
 * Two shared values, each created lazily by its factory's INSTANCE on first access.
 */
package com.amplitude;

import kotlin.Lazy;
import kotlin.LazyKt;

public abstract class LazyDefaults {
   public static final Lazy hashers$delegate = LazyKt.lazy(HashersFactory.INSTANCE);
   public static final Lazy encoders$delegate = LazyKt.lazy(EncodersFactory.INSTANCE);
}
