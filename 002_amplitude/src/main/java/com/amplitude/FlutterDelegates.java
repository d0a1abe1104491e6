/*
 * Creates, once at class load, a Kotlin property reference named flutterViewManager, whose getter
 * signature takes a SessionReplayDiGraph and returns a FlutterViewManager. It stores that
 * reference as the only entry of properties and builds a read-only delegate via
 * LazyDelegates.lazyScoped from SessionRecorderFactory.INSTANCE.
 */
package com.amplitude;

import kotlin.properties.ReadOnlyProperty;
import kotlin.reflect.KProperty;
import kotlin.reflect.KProperty1;

public abstract class FlutterDelegates {

  public static final ReadOnlyProperty flutterViewManagerDelegate;
  public static final KProperty[] properties;

  static {
    KProperty1 property =
        DelegateFactory.Companion.create(
            FlutterDelegates.class,
            "flutterViewManager",
            "getFlutterViewManager(Lcom/amplitude/android/sessionreplay/internal/SessionReplayDiGraph;)Lcom/amplitude/android/sessionreplay/internal/flutter/FlutterViewManager;",
            1);
    properties = new KProperty[] {property};
    flutterViewManagerDelegate = LazyDelegates.lazyScoped(SessionRecorderFactory.INSTANCE);
  }
}
