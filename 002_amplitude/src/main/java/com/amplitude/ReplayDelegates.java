/*
 * Static holder for three GsonWrapper getters on SessionReplayDiGraph, named gson,
 * gsonSerializeNulls and gsonPretty. Each getter has a reflected descriptor and a read-only
 * provider built by LazyDelegates.weakScoped.
 */
package com.amplitude;

import kotlin.properties.ReadOnlyProperty;
import kotlin.reflect.KProperty;
import kotlin.reflect.KProperty1;

public abstract class ReplayDelegates {
    public static final KProperty[] delegatedProperties;
    public static final ReadOnlyProperty gsonProvider;
    public static final ReadOnlyProperty gsonNullsProvider;
    public static final ReadOnlyProperty gsonPrettyProvider;

    static {
        KProperty1 property = DelegateFactory.Companion.create(ReplayDelegates.class, "gson", "getGson(Lcom/amplitude/android/sessionreplay/internal/SessionReplayDiGraph;)Lcom/amplitude/android/sessionreplay/util/GsonWrapper;", 1);
        KProperty1 property1 = DelegateFactory.Companion.create(ReplayDelegates.class, "gsonSerializeNulls", "getGsonSerializeNulls(Lcom/amplitude/android/sessionreplay/internal/SessionReplayDiGraph;)Lcom/amplitude/android/sessionreplay/util/GsonWrapper;", 1);
        KProperty1 property2 = DelegateFactory.Companion.create(ReplayDelegates.class, "gsonPretty", "getGsonPretty(Lcom/amplitude/android/sessionreplay/internal/SessionReplayDiGraph;)Lcom/amplitude/android/sessionreplay/util/GsonWrapper;", 1);
        // The array keeps declaration order: index 0 is gson, 1 is gsonSerializeNulls and 2 is
        // gsonPretty.
        delegatedProperties = new KProperty[]{property, property1, property2};
        // Each provider uses a different singleton: DefaultSizeFactory for gson,
        // SessionStateMapper2 for the null-serializing one, and DefaultSessionStateMapper for the
        // pretty one.
        gsonProvider = LazyDelegates.weakScoped(DefaultSizeFactory.INSTANCE);
        gsonNullsProvider = LazyDelegates.weakScoped(SessionStateMapper2.INSTANCE);
        gsonPrettyProvider = LazyDelegates.weakScoped(DefaultSessionStateMapper.INSTANCE);
    }
}
