package com.amplitude

import kotlinx.coroutines.launch

/**
 * Stores the current mask config on the owner and launches replay start with it.
 */
internal class StartCollectionCoroutine(val owner: FlutterViewRegistry) {


    fun run() {
        // Assumes the lazy state is a DetectionResult; any other type throws
        // ClassCastException.
        val detectionResult = (this.owner.deviceProfiler.detectionResultLazy.value as DetectionResult)
        val qualityProfile = detectionResult.profile
        // The config is stored on the owner before launching, so it is set even before replay
        // start runs.
        this.owner.qualityProfile = qualityProfile
        owner.scope.launch(owner.dispatcher) {
            ReplayStartCoroutine(owner, qualityProfile).run()
        }
    }
}
