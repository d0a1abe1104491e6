/*
 * Keeps an immutable set of three Flutter rendering view class names and a shared lazy value that
 * is published once, from its factory.
 */
package com.amplitude;

import java.util.Set;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.collections.SetsKt;

/**
 * Known Flutter view class names.
 */
public abstract class ReplayTargets {
    /**
     * Membership tests compare whole qualified name strings, so the name of a subclass or of any
     * other Flutter view class is not in the set.
     */
    public static final Set flutterViewClassNames = SetsKt.setOf(new String[]{
            "io.flutter.embedding.android.FlutterSurfaceView",
            "io.flutter.embedding.android.FlutterTextureView",
            "io.flutter.embedding.android.FlutterImageView",
    });
    public static final Lazy flutterViewFactory = LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, ReplayTargetFactory.INSTANCE);
}
