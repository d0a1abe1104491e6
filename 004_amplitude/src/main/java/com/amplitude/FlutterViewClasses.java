/*
 * Holds a lazily computed Flutter view lookup and a fixed set of three Flutter embedding view
 * class names.
 */
package com.amplitude;

import java.util.Set;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.collections.SetsKt;

public abstract class FlutterViewClasses {

    /**
     * PUBLICATION mode lets concurrent first reads each run the initializer, but only the first
     * stored result is kept.
     */
    public static final Lazy lazyFlutterViews = LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, FlutterViewDetector.instance);

    public static final Set flutterViewClassNames = SetsKt.setOf(new String[]{"io.flutter.embedding.android.FlutterSurfaceView", "io.flutter.embedding.android.FlutterTextureView", "io.flutter.embedding.android.FlutterImageView"});
}
