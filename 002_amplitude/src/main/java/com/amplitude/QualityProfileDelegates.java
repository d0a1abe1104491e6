/*
 * Static holder pairing one reflected property descriptor with qualityProfileProvider, the
 * delegate LazyDelegates.lazyScoped returns for SessionIdMapper.INSTANCE.
 */
package com.amplitude;

import kotlin.properties.ReadOnlyProperty;
import kotlin.reflect.KProperty;
import kotlin.reflect.KProperty1;

public abstract class QualityProfileDelegates {
    public static final KProperty[] delegatedProperties;
    public static final ReadOnlyProperty qualityProfileProvider;

    static {
        // The descriptor string is a JVM signature: a getter that takes SessionReplayDiGraph and
        // returns a QualityProfileDetector.
        KProperty1 property = DelegateFactory.Companion.create(QualityProfileDelegates.class, "qualityProfileDetector", "getQualityProfileDetector(Lcom/amplitude/android/sessionreplay/internal/SessionReplayDiGraph;)Lcom/amplitude/android/sessionreplay/util/QualityProfileDetector;", 1);
        delegatedProperties = new KProperty[]{property};
        qualityProfileProvider = LazyDelegates.lazyScoped(SessionIdMapper.INSTANCE);
    }
}
