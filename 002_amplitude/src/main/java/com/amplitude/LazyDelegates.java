/*
 * Supplies property delegates that cache one value per property for a session replay graph.
 * lazyScoped stores a Lazy in the graph's cache map, so the value is computed once and then held
 * strongly. weakScoped stores a WeakValueCache in the session manager's entries map, so the value
 * is rebuilt after garbage collection. Both look up or insert under the map's lock, and both
 * produce the value after releasing it.
 */
package com.amplitude;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function1;
import kotlin.properties.ReadOnlyProperty;
import kotlin.reflect.KProperty;

public abstract class LazyDelegates {
    /**
     * The KProperty is the cache key: the first read inserts a Lazy for it, and every later read
     * with the same property object gets that same Lazy back.
     */
    public static final Object lazyScopedValue(Function1 getter, SessionReplayOptions diGraph, KProperty property) {
        SessionReplayGraph graph = diGraph.diGraph;
        LazyInvoker factory = new LazyInvoker(diGraph, getter);
        Lazy lazy;
        // Locking the map makes the check-then-put atomic, so two threads cannot install different
        // Lazy objects for one property.
        synchronized (graph.cache) {
            LinkedHashMap cache = graph.cache;
            Map map = cache;
            Object value;
            if ((value = cache.get(property)) == null) {
                map.put(property, value = LazyKt.lazy(factory));
            }
            lazy = (Lazy) value;
        }
        // This runs outside the map lock, so a slow factory does not block lookups of other
        // properties; the Lazy's own lock guards the single computation.
        return lazy.getValue();
    }

    public static final Object weakScopedValue(Function1 getter, SessionReplayOptions diGraph, KProperty property) {
        SessionManager sessionManager = diGraph.sessionManager;
        LazyConfigGetter factory = new LazyConfigGetter(diGraph, getter);
        WeakValueCache cache;
        synchronized (sessionManager.entries) {
            LinkedHashMap entries = sessionManager.entries;
            Map map = entries;
            Object value;
            if ((value = entries.get(property)) == null) {
                value = new WeakValueCache();
                map.put(property, value);
            }
            cache = (WeakValueCache) value;
        }
        // getOrCreate does its own double-checked locking, so the entries lock is not held while
        // the value is built.
        return cache.getOrCreate(factory);
    }

    public static <T> ReadOnlyProperty<Object, T> lazyScoped(Function1<SessionReplayOptions, ? extends T> getter) {
        // getClass() makes a null getter fail when the delegate is created, not on its first read.
        getter.getClass();
        // thisRef must be a SessionReplayOptions, or the cast throws ClassCastException.
        return (thisRef, property) -> (T) lazyScopedValue(getter, (SessionReplayOptions) thisRef, property);
    }

    public static ReadOnlyProperty weakScoped(Function1 getter) {
        getter.getClass();
        return (thisRef, property) -> weakScopedValue(getter, (SessionReplayOptions) thisRef, property);
    }
}
