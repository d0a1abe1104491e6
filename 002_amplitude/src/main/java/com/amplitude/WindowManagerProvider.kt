/*
 * Looks up the window service from the internal's context on each call, and the non-null cast
 * throws if the lookup returns null or another type.
 */
package com.amplitude

import android.view.WindowManager
import com.amplitude.android.sessionreplay.SessionReplayInternal

class WindowManagerProvider(private val internal: SessionReplayInternal) : () -> WindowManager {
    override fun invoke(): WindowManager {
        return internal.context.getSystemService(
            android.content.Context.WINDOW_SERVICE
        ) as WindowManager
    }
}
