package com.amplitude;

import kotlin.Lazy;
import kotlin.LazyKt;

public abstract class ViewIdCounter {

	/**
	 * Created on first access; the default lazy mode synchronizes initialization.
	 */
	public static final Lazy pendingCounter = LazyKt.lazy(RetryCounterFactory.INSTANCE);
}
