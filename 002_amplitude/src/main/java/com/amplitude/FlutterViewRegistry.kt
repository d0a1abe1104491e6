/*
 * Task manager on the main dispatcher that tracks recorded Flutter views by replay node id and
 * holds the current mask level and quality profile. start launches the collection coroutine on
 * Dispatchers.Default and then runs the base start.
 */
package com.amplitude

import com.amplitude.android.sessionreplay.config.MaskLevel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class FlutterViewRegistry(
    dispatchers: RemoteConfigProvider,
    internal val sessionReplayLog: SessionReplayLogger,
    flowListener: FlowListener,
    internal val deviceProfiler: DeviceProfiler,
    maskLevel: MaskLevel?,
) : AbstractTaskManager(
    scope = dispatchers,
    dispatcher = Dispatchers.Main,
    flowListener = flowListener,
) {
    @Volatile
    var maskLevel: MaskLevel? = maskLevel

    var qualityProfile: QualityProfile? = null

    /** The recorded Flutter views by replay node id. */
    @Suppress("UNCHECKED_CAST")
    val views get() = lazyTasks as MutableMap<Int, FlutterView>

    override fun start() {
        scope.launch(Dispatchers.Default) {
            StartCollectionCoroutine(this@FlutterViewRegistry).run()
        }
        super.start()
    }
}
