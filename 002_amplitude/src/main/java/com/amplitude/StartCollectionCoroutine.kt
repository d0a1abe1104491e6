package com.amplitude

import kotlinx.coroutines.launch

/**
 * Stores the current mask config on the owner and launches replay start with it.
 */
internal class StartCollectionCoroutine(val owner: FlutterViewRegistry) {


    fun run() {
        // Assumes the lazy state is a DetectionResult; any other type throws
        // ClassCastException.
        val session = (this.owner.captureContext.cpuCountLazy.value as DetectionResult)
        val transform = session.profile
        // The config is stored on the owner before launching, so it is set even before replay
        // start runs.
        this.owner.pendingState = transform
        val method = this.owner
        method.scope.launch(method.dispatcher) {
            ReplayStartCoroutine(method, transform).run()
        }
    }
}
