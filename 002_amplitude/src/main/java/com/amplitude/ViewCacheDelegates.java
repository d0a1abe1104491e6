/*
 * Static holder pairing one reflected property descriptor with viewCacheProvider, the delegate
 * LazyDelegates.lazyScoped returns for PrivacyMaskerMapper.INSTANCE.
 */
package com.amplitude;

import kotlin.properties.ReadOnlyProperty;
import kotlin.reflect.KProperty;
import kotlin.reflect.KProperty1;

public abstract class ViewCacheDelegates {
    public static final KProperty[] delegatedProperties;
    public static final ReadOnlyProperty viewCacheProvider;

    static {
        // The descriptor string is the getter's JVM signature: it takes SessionReplayDiGraph and
        // returns a ViewCache.
        KProperty1 property = DelegateFactory.Companion.create(ViewCacheDelegates.class, "viewCache", "getViewCache(Lcom/amplitude/android/sessionreplay/internal/SessionReplayDiGraph;)Lcom/amplitude/android/sessionreplay/internal/caching/ViewCache;", 1);
        delegatedProperties = new KProperty[]{property};
        viewCacheProvider = LazyDelegates.lazyScoped(PrivacyMaskerMapper.INSTANCE);
    }
}
