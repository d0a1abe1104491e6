/*
 * Every method defaults to a no-op, so an implementer such as ReplayState2 may override none of
 * them.
 */
package com.amplitude

/**
 * Lifecycle calls a replay component receives from SessionReplayInternal. A component overrides
 * the steps it acts on; the others do nothing.
 */
interface LifecycleController {
    fun start() {}

    fun stop() {}

    fun pause() {}

    fun resume() {}

    fun flush() {}

    fun cancelAndClear() {}

    fun shutdown() {}
}
