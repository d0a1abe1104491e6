package com.amplitude

/** Cancels both channels and clears the closed flag. */
internal class ShutdownHook(private val owner: ReplayUploader) : Thread() {
    /**
     * Once closed is false, delayedFlush no longer schedules its delayed FLUSH.
     */
    override fun run() {
        owner.dataChannel.cancel()
        owner.uploadChannel.cancel()
        owner.closed = false
    }
}
