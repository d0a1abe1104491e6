/*
 * Builds two static values once, at class load: a one-element array holding a property reference
 * for sessionReplayDispatchers, a getter on SessionReplayDiGraph, and a read-only delegate from
 * LazyDelegates.lazyScoped over ReplayPipelineFactory.INSTANCE.
 */
package com.amplitude;

import kotlin.properties.ReadOnlyProperty;
import kotlin.reflect.KProperty;
import kotlin.reflect.KProperty1;

public abstract class ConfigDelegates {
    public static final KProperty[] delegatedProperties;
    public static final ReadOnlyProperty dispatchersDelegate;

    static {
        KProperty1 property = DelegateFactory.Companion.create(ConfigDelegates.class, "sessionReplayDispatchers",
                "getSessionReplayDispatchers(Lcom/amplitude/android/sessionreplay/internal/SessionReplayDiGraph;)Lcom/amplitude/android/sessionreplay/internal/SessionReplayDispatchers;",
                1);
        delegatedProperties = new KProperty[]{(KProperty) property};
        dispatchersDelegate = LazyDelegates.lazyScoped(ReplayPipelineFactory.INSTANCE);
    }
}
