/*
 * Creates at class load the metadata for the sessionReplayLogger property and its delegate. The
 * delegate comes from lazyScoped over ConfigMapper.INSTANCE, so each graph builds its logger on
 * the first read and keeps it in the graph cache under this property.
 */
package com.amplitude;

import kotlin.properties.ReadOnlyProperty;
import kotlin.reflect.KProperty;
import kotlin.reflect.KProperty1;

public abstract class ClientDelegates {
    public static final KProperty[] delegatedProperties;
    public static final ReadOnlyProperty sessionReplayLoggerDelegate;

    static {
        KProperty1 property = DelegateFactory.Companion.create(ClientDelegates.class, "sessionReplayLogger",
                "getSessionReplayLogger(Lcom/amplitude/android/sessionreplay/internal/SessionReplayDiGraph;)Lcom/amplitude/android/sessionreplay/internal/SessionReplayLogger;",
                1);
        delegatedProperties = new KProperty[]{property};
        sessionReplayLoggerDelegate = LazyDelegates.lazyScoped(ConfigMapper.INSTANCE);
    }
}
