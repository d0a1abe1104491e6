/*
 * Shared value computed by OnDrawMethodLookup on first access, then reused.
 */
package com.amplitude;

import kotlin.Lazy;
import kotlin.LazyKt;

public abstract class OnDrawMethodLookupHolder {
    public static final Lazy sharedLazy = LazyKt.lazy(OnDrawMethodLookup.INSTANCE);
}
