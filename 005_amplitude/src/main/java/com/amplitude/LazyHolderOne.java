/*
 * Three separate lazy values. Each factory runs only when its own delegate is first read, under
 * Kotlin's default synchronized lazy.
 */
package com.amplitude;

import kotlin.Lazy;
import kotlin.LazyKt;

public abstract class LazyHolderOne {
   public static final Lazy first$delegate = LazyKt.lazy(LazyFactoryA.INSTANCE);
   public static final Lazy second$delegate = LazyKt.lazy(LazyFactoryB.INSTANCE);
   public static final Lazy third$delegate = LazyKt.lazy(LazyFactoryC.INSTANCE);
}
