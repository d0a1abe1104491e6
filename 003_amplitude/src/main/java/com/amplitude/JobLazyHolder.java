/*
 * Keeps one shared value that its factory builds lazily on first access.
 */
package com.amplitude;

import kotlin.Lazy;
import kotlin.LazyKt;

public abstract class JobLazyHolder {
    public static final Lazy instance = LazyKt.lazy(JobLazyFactory.INSTANCE);
}
