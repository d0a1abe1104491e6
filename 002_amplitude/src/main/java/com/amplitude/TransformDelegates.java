/*
 * Creates the transform property metadata and a delegate from weakScoped over
 * TransformFactory.INSTANCE. The Transform is therefore held only weakly per session manager and
 * is rebuilt on the next read after garbage collection.
 */
package com.amplitude;

import kotlin.properties.ReadOnlyProperty;
import kotlin.reflect.KProperty;
import kotlin.reflect.KProperty1;

public abstract class TransformDelegates {
    public static final KProperty[] delegatedProperties;
    public static final ReadOnlyProperty transformDelegate;

    static {
        KProperty1 property = DelegateFactory.Companion.create(TransformDelegates.class, "transform",
                "getTransform(Lcom/amplitude/android/sessionreplay/internal/SessionReplayDiGraph;)Lcom/amplitude/sessionreplay/transform/Transform;",
                1);
        delegatedProperties = new KProperty[]{property};
        transformDelegate = LazyDelegates.weakScoped(TransformFactory.INSTANCE);
    }
}
