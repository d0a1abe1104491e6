/*
 * Creates at class load the replayState property metadata and a delegate from lazyScoped over
 * ReplayStateFactory.INSTANCE, so each graph builds its ReplayState on the first read and keeps it
 * in the graph cache.
 */
package com.amplitude;

import kotlin.properties.ReadOnlyProperty;
import kotlin.reflect.KProperty;
import kotlin.reflect.KProperty1;

public abstract class ReplayStateDelegates {
    public static final KProperty[] delegatedProperties;
    public static final ReadOnlyProperty replayStateDelegate;

    static {
        KProperty1 property = DelegateFactory.Companion.create(ReplayStateDelegates.class, "replayState",
                "getReplayState(Lcom/amplitude/android/sessionreplay/internal/SessionReplayDiGraph;)Lcom/amplitude/android/sessionreplay/internal/snapshot/ReplayState;",
                1);
        delegatedProperties = new KProperty[]{property};
        replayStateDelegate = LazyDelegates.lazyScoped(ReplayStateFactory.INSTANCE);
    }
}
