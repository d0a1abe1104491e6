package com.amplitude

import com.amplitude.android.sessionreplay.SessionReplayInternal

/**
 * Lists the internal session replay components that share the
 * [LifecycleController] lifecycle.
 */
class ViewsListProvider(
    private val sessionReplay: SessionReplayInternal,
) : () -> Any {
    /**
     * Returns a new list on each call with the five components in a fixed order.
     */
    override fun invoke(): Any {
        return listOf<LifecycleController>(
            sessionReplay.debugServer,
            sessionReplay.flutterViewManager,
            sessionReplay.uploadPipeline,
            sessionReplay.viewCache,
            sessionReplay.webViewManager,
        )
    }
}
