package com.amplitude.android.sessionreplay

import android.view.WindowManagerGlobal

/**
 * Curtains watches the view list of the first WindowManagerGlobal; Robolectric makes a new one for
 * each test, so every test that records gets the first one back.
 */
internal object WindowListPin {
    private var windowManagerGlobal: WindowManagerGlobal? = null

    fun keepWindowList() {
        val field = WindowManagerGlobal::class.java.getDeclaredField("sDefaultWindowManager").apply { isAccessible = true }
        windowManagerGlobal?.let { field.set(null, it) } ?: run { windowManagerGlobal = WindowManagerGlobal.getInstance() }
    }
}
