/*
 * Sets up at class load the sessionReplayInternal delegate and a fixed set of event type codes.
 * The delegate comes from lazyScoped over SessionReplayInternalFactory.INSTANCE, so each graph
 * builds its SessionReplayInternal once, on the first read.
 */
package com.amplitude;

import java.util.Set;

import kotlin.collections.SetsKt;
import kotlin.properties.ReadOnlyProperty;
import kotlin.reflect.KProperty;
import kotlin.reflect.KProperty1;

public abstract class SessionReplayDelegates {
    public static final KProperty[] delegatedProperties;
    public static final Set eventTypes;
    public static final ReadOnlyProperty sessionReplayInternalDelegate;

    static {
        KProperty1 property = DelegateFactory.Companion.create(SessionReplayDelegates.class, "sessionReplayInternal",
                "getSessionReplayInternal(Lcom/amplitude/android/sessionreplay/internal/SessionReplayDiGraph;)Lcom/amplitude/android/sessionreplay/SessionReplayInternal;",
                1);
        delegatedProperties = new KProperty[]{property};
        // The set holds the Integer codes of the Plugin, Custom and IncrementalSnapshot events, so
        // tests against it must use those integer values, not the enum constants.
        Integer plugin = ReplayEventType.Plugin.getValue();
        Integer custom = ReplayEventType.Custom.getValue();
        Integer incrementalSnapshot = ReplayEventType.IncrementalSnapshot.getValue();
        eventTypes = SetsKt.setOf(new Integer[]{plugin, custom, incrementalSnapshot});
        sessionReplayInternalDelegate = LazyDelegates.lazyScoped(SessionReplayInternalFactory.INSTANCE);
    }
}
