/*
 * Runs at most one WebView data check at a time per owner and bounds it to 500 ms. Ordinary
 * failures are logged, and a warning is logged when another check already holds the owner's mutex.
 */
package com.amplitude

import android.webkit.WebView
import java.util.concurrent.CancellationException
import kotlinx.coroutines.withTimeout

internal class WebViewCheckCoroutine(private val owner: EmbeddedViewHandler, private val view: WebView) {
    suspend operator fun invoke() {
        // tryLock does not suspend, so a concurrent call returns at once instead of waiting its
        // turn.
        if (owner.mutex.tryLock()) {
            try {
                try {
                    withTimeout(500L) {
                        LoadWebViewDataCoroutine(owner, view).invoke(this)
                    }
                } catch (error: Exception) {
                    // withTimeout throws a CancellationException subtype when it expires, so
                    // timeouts and cancellation propagate rather than being logged.
                    if (error is CancellationException) {
                        throw error
                    }

                    owner.logger?.logException(error, WebviewCheckErrorLambda(error))
                }
            } finally {
                // Released even on timeout or cancellation, so later checks are not skipped
                // forever.
                owner.mutex.unlock()
            }
        } else {
            owner.logger?.warn(WebviewCheckSkippedMessage)
        }
    }
}
