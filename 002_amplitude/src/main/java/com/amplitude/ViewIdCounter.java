/*
 * Holds one shared AtomicInteger, created on first access by NodeIdCounterFactory.INSTANCE under
 * Kotlin's default synchronized lazy.
 */
package com.amplitude;

import kotlin.Lazy;
import kotlin.LazyKt;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class ViewIdCounter {

	public static final Lazy<AtomicInteger> nodeIdCounter = LazyKt.lazy(NodeIdCounterFactory.INSTANCE);
}
