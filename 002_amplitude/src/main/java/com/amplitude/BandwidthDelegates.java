/*
 * Creates, once at class load, a Kotlin property reference named bandwidthThrottler, whose getter
 * signature takes a SessionReplayDiGraph and returns a BandwidthThrottler. It keeps that reference
 * as the only entry of properties and builds a read-only delegate through LazyDelegates.lazyScoped
 * from StateToViewMapper.INSTANCE.
 */
package com.amplitude;

import kotlin.properties.ReadOnlyProperty;
import kotlin.reflect.KProperty;
import kotlin.reflect.KProperty1;

public abstract class BandwidthDelegates {

    public static final ReadOnlyProperty bandwidthThrottlerDelegate;
    public static final KProperty[] properties;

    static {
        KProperty1 property = DelegateFactory.Companion.create(
            BandwidthDelegates.class,
            "bandwidthThrottler",
            "getBandwidthThrottler(Lcom/amplitude/android/sessionreplay/internal/SessionReplayDiGraph;)Lcom/amplitude/android/sessionreplay/server/BandwidthThrottler;",
            1
        );
        properties = new KProperty[]{(KProperty)property};
        bandwidthThrottlerDelegate = LazyDelegates.lazyScoped(StateToViewMapper.INSTANCE);
    }
}
