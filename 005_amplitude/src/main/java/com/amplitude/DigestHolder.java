/*
 * Holds one shared value that ThreadLocalHolder.INSTANCE creates lazily on first access.
 */
package com.amplitude;

import kotlin.Lazy;
import kotlin.LazyKt;

public abstract class DigestHolder {
   public static final Lazy digest$delegate = LazyKt.lazy(ThreadLocalHolder.INSTANCE);
}
