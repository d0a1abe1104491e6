/*
 * Holds the shared delegate for the sessionReplayServer extension property on the DI graph. The
 * delegate is built by LazyDelegates.lazyScoped from RecorderFactory.INSTANCE. The matching
 * reflective property sits at index 0 of properties.
 */
package com.amplitude;

import kotlin.properties.ReadOnlyProperty;
import kotlin.reflect.KProperty;
import kotlin.reflect.KProperty1;

public abstract class SessionReplayServerDelegates {
    public static final KProperty[] properties;
    public static final ReadOnlyProperty sessionReplayServer;

    static {
        // The argument 1 marks a property with a receiver, the graph passed to the getter.
        KProperty1 property = DelegateFactory.Companion.create(SessionReplayServerDelegates.class, "sessionReplayServer", "getSessionReplayServer(Lcom/amplitude/android/sessionreplay/internal/SessionReplayDiGraph;)Lcom/amplitude/android/sessionreplay/server/SessionReplayServer;", 1);
        properties = new KProperty[]{(KProperty) property};
        sessionReplayServer = LazyDelegates.lazyScoped(RecorderFactory.INSTANCE);
    }
}
