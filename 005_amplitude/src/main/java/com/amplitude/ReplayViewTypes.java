/*
 * Holds a lazily created Flutter detector and the fully qualified class names of Flutter's
 * surface, texture and image views.
 */
package com.amplitude;

import java.util.Set;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.collections.SetsKt;

public abstract class ReplayViewTypes {
    /**
     * In PUBLICATION mode the initializer may run more than once under concurrent access, and the
     * first value stored is kept.
     */
    public static final Lazy loggerLazy = LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, FlutterDetector.INSTANCE);
    public static final Set flutterViewClassNames = SetsKt.setOf(new String[]{"io.flutter.embedding.android.FlutterSurfaceView", "io.flutter.embedding.android.FlutterTextureView", "io.flutter.embedding.android.FlutterImageView"});
}
