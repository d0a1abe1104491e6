/*
 * Runs one WebView check at a time under the checker's mutex, capped at 500 ms. Skips and failures
 * are logged through the error callback.
 */
package com.amplitude

import android.webkit.WebView
import java.util.concurrent.CancellationException
import kotlinx.coroutines.withTimeout

private class WebViewCheckCoroutine(private val checker: WebViewMessageChannel, private val webView: WebView) {
    suspend fun run() {
        // With tryLock, an overlapping call returns at once instead of queueing.
        if (!checker.mutex.tryLock()) {
            checker.errorCallback?.infoLazily(WebViewCheckSkippedMessage)
            return
        }
        try {
            withTimeout(500) {
                WebViewCheckTask(checker, webView)()
            }
        } catch (e: Exception) {
            // A timeout raises a CancellationException, so it is rethrown rather than logged.
            if (e is CancellationException) {
                throw e
            } else {
                checker.errorCallback?.errorWithThrowable(e, WebViewCheckErrorMessage(e))
            }
        } finally {
            checker.mutex.unlock()
        }
    }
}
