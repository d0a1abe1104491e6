/*
 * Static holder pairing one reflected property descriptor with debouncerProvider, the delegate
 * LazyDelegates.lazyScoped returns for StorageMapper.INSTANCE.
 */
package com.amplitude;

import kotlin.properties.ReadOnlyProperty;
import kotlin.reflect.KProperty;
import kotlin.reflect.KProperty1;

public abstract class DebouncerDelegates {
    public static final KProperty[] delegatedProperties;
    public static final ReadOnlyProperty debouncerProvider;

    static {
        // The last string is the getter's JVM signature: it takes a SessionReplayDiGraph and
        // returns a Debouncer.
        KProperty1 property = DelegateFactory.Companion.create(DebouncerDelegates.class, "debouncer", "getDebouncer(Lcom/amplitude/android/sessionreplay/internal/SessionReplayDiGraph;)Lcom/amplitude/android/sessionreplay/internal/snapshot/Debouncer;", 1);
        delegatedProperties = new KProperty[]{property};
        debouncerProvider = LazyDelegates.lazyScoped(StorageMapper.INSTANCE);
    }
}
