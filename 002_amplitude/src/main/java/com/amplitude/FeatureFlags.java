/*
 * Holds a value computed lazily by FlutterViewDetector.INSTANCE and a fixed set of three Flutter
 * embedding view class names.
 */
package com.amplitude;

import java.util.Set;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.collections.SetsKt;

public abstract class FeatureFlags {
    /**
     * In PUBLICATION mode, concurrent first reads may each run the initializer, but only the first
     * result is kept.
     */
    public static final Lazy viewTypesLazy = LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION,
            FlutterViewDetector.INSTANCE);
    public static final Set flutterViewClassNames = SetsKt.setOf(new String[]{
            "io.flutter.embedding.android.FlutterSurfaceView",
            "io.flutter.embedding.android.FlutterTextureView",
            "io.flutter.embedding.android.FlutterImageView"});
}
