package com.amplitude

import android.webkit.WebView
import java.util.concurrent.CancellationException
import kotlinx.coroutines.withTimeout

/**
 * Runs the setup of [webView] under the channel's mutex with a 500 ms timeout.
 * Skips the setup while another one is running.
 */
internal class WebViewLaunchTask(
    private val channel: WebViewMessageChannel,
    private val webView: WebView,
) {
    suspend fun run() {
        // tryLock never suspends, so an overlapping run is skipped with a notification rather than
        // queued.
        if (!channel.mutex.tryLock()) {
            channel.logger?.debugLazy(WebviewCheckSkippedMessage)
            return
        }
        try {
            // Setup longer than 500 ms is cancelled and reported as a launch failure.
            withTimeout(500) {
                WebViewSetupLambda(channel, webView).run()
            }
        } catch (e: Exception) {
            // Rethrown so outer cancellation still propagates; a timeout from withTimeout is a
            // kotlinx CancellationException subclass of this type and is rethrown as well.
            if (e is CancellationException) throw e
            channel.logger?.errorWithStack(e, WebViewLaunchFailure(e))
        } finally {
            // Unlocks on every path, including timeout and rethrown cancellation.
            channel.mutex.unlock()
        }
    }
}
