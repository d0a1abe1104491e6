package com.amplitude

/**
 * Reports whether the Flutter embedding is available at runtime.
 */
internal object FlutterDetector : () -> Boolean {
    override fun invoke(): Boolean {
        // Probing by class name needs no compile-time dependency on Flutter; catching Throwable
        // also covers linkage errors, not just ClassNotFoundException.
        return try {
            Class.forName("io.flutter.embedding.android.FlutterView")
            true
        } catch (_: Throwable) {
            false
        }
    }

}
