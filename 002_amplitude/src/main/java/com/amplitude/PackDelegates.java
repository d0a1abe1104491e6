/*
 * Static holder pairing a reflected descriptor of the pack getter on SessionReplayDiGraph with
 * packProvider, the delegate LazyDelegates.weakScoped returns for ReplayState.INSTANCE.
 */
package com.amplitude;

import kotlin.properties.ReadOnlyProperty;
import kotlin.reflect.KProperty;
import kotlin.reflect.KProperty1;

public abstract class PackDelegates {
    public static final KProperty[] delegatedProperties;
    public static final ReadOnlyProperty packProvider;

    static {
        KProperty1 property = DelegateFactory.Companion.create(PackDelegates.class, "pack", "getPack(Lcom/amplitude/android/sessionreplay/internal/SessionReplayDiGraph;)Lcom/amplitude/android/sessionreplay/Pack;", 1);
        delegatedProperties = new KProperty[]{property};
        packProvider = LazyDelegates.weakScoped(ReplayState.INSTANCE);
    }
}
