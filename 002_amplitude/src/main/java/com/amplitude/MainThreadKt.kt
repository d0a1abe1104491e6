/*
 * Runs a block on the main thread: it runs in place when already there, and otherwise a
 * main-looper handler posts it to run later.
 */
package com.amplitude

import android.os.Handler
import android.os.Looper

internal fun runOnMainThread(function: () -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) {
        runDirectly(function)
    } else {
        Handler(Looper.getMainLooper()).post {
            runDirectly(function)
        }
    }
}

private inline fun runDirectly(function: () -> Unit) {
    function.invoke()
}
