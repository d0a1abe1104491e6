/*
 * Static holder pairing one reflected property descriptor with snapshotProvider, the delegate
 * LazyDelegates.lazyScoped returns for ReplayStateMapper.INSTANCE.
 */
package com.amplitude;

import kotlin.properties.ReadOnlyProperty;
import kotlin.reflect.KProperty;
import kotlin.reflect.KProperty1;

public abstract class SnapshotDelegates {
    public static final KProperty[] delegatedProperties;
    public static final ReadOnlyProperty snapshotProvider;

    static {
        // The descriptor string is the getter's JVM signature: it takes SessionReplayDiGraph and
        // returns a Snapshot.
        KProperty1 property = DelegateFactory.Companion.create(SnapshotDelegates.class, "snapshot", "getSnapshot(Lcom/amplitude/android/sessionreplay/internal/SessionReplayDiGraph;)Lcom/amplitude/android/sessionreplay/Snapshot;", 1);
        delegatedProperties = new KProperty[]{property};
        snapshotProvider = LazyDelegates.lazyScoped(ReplayStateMapper.INSTANCE);
    }
}
