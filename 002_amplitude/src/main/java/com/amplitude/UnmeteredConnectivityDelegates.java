/*
 * Holds the shared delegate for the unmeteredConnectivityChecker extension property on the DI
 * graph. It is built once in the static initializer by LazyDelegates.lazyScoped from
 * ReplayConfigMapper.INSTANCE. The matching reflective property is stored at index 0.
 */
package com.amplitude;

import kotlin.properties.ReadOnlyProperty;
import kotlin.reflect.KProperty;
import kotlin.reflect.KProperty1;

public abstract class UnmeteredConnectivityDelegates {
    public static final KProperty[] properties;
    public static final ReadOnlyProperty unmeteredConnectivityChecker;

    static {
        KProperty1 property = DelegateFactory.Companion.create(UnmeteredConnectivityDelegates.class, "unmeteredConnectivityChecker", "getUnmeteredConnectivityChecker(Lcom/amplitude/android/sessionreplay/internal/SessionReplayDiGraph;)Lcom/amplitude/android/sessionreplay/util/UnmeteredConnectivityChecker;", 1);
        properties = new KProperty[]{(KProperty) property};
        unmeteredConnectivityChecker = LazyDelegates.lazyScoped(ReplayConfigMapper.INSTANCE);
    }
}
