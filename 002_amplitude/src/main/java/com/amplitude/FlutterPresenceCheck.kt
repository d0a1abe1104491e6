/*
 * Reports whether the Flutter view class can be loaded, and any Throwable during loading yields
 * false.
 */
package com.amplitude

internal object FlutterPresenceCheck : () -> Boolean {
    override fun invoke(): Boolean {
        return try {
            Class.forName("io.flutter.embedding.android.FlutterView")
            true
        } catch (e: Throwable) {
            false
        }
    }
}
