/*
 * Looks up the window service from the session replay's context each time it is invoked, then
 * casts the result to WindowManager.
 */
package com.amplitude

import android.content.Context
import android.view.WindowManager
import com.amplitude.android.sessionreplay.SessionReplayInternal

internal class WindowManagerProvider(private val sessionReplay: SessionReplayInternal) : () -> WindowManager {
    override fun invoke(): WindowManager = sessionReplay.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
}
