/*
 * Holds three lazily built singletons. Each is created by its factory on first getValue and then
 * reused; Kotlin's default lazy synchronizes this first creation.
 */
package com.amplitude;

import kotlin.Lazy;
import kotlin.LazyKt;

public abstract class LazyFactories {
    public static final Lazy processorLazy = LazyKt.lazy(ProcessorFactory.INSTANCE);
    public static final Lazy converterLazy = LazyKt.lazy(ConverterFactory.INSTANCE);
    public static final Lazy decoderLazy = LazyKt.lazy(DecoderFactory.INSTANCE);
}
