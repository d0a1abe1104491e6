/*
 * Reports whether the Flutter embedding view class can be loaded, returning false when the lookup
 * throws.
 */
package com.amplitude

internal object FlutterViewDetector : () -> Boolean {
    override fun invoke(): Boolean {
        return runCatching {
            Class.forName("io.flutter.embedding.android.FlutterView")
            true
        }.getOrDefault(false)
    }
}
