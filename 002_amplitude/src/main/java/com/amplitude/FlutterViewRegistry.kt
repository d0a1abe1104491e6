package com.amplitude

import com.amplitude.android.sessionreplay.config.MaskLevel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class FlutterViewRegistry(
    remoteConfigClient: RemoteConfigProvider,
    private val sessionReplayLog: SessionReplayLogger,
    sessionReplayEventQueue: FlowListener,
    private val captureContext: DeviceProfiler,
    maskLevel: MaskLevel?,
) : AbstractTaskManager(
    scope = remoteConfigClient,
    dispatcher = Dispatchers.Main,
    settings = sessionReplayEventQueue,
) {
    /**
     * Volatile so a change made on one thread is seen by other threads without locking.
     */
    @Volatile
    var maskLevel: MaskLevel? = maskLevel

    var pendingState: QualityProfile? = null

    override fun start() {
        // Collection is launched on Default, off the main dispatcher, before the base start runs.
        scope.launch(Dispatchers.Default) {
            StartCollectionCoroutine(this@FlutterViewRegistry).run()
        }
        super.start()
    }
}
