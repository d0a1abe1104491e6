package com.amplitude

/**
 * Cancels both channels of [worker] and clears [UploadManager.paused].
 */
internal class ChannelShutdownThread(val worker: UploadManager) : Thread() {
    override fun run() {
        // Cancels resultChannel, then sendChannel, and clears paused only after both.
        worker.resultChannel.cancel()
        worker.sendChannel.cancel()
        worker.paused = false
    }
}
