package com.amplitude

import android.webkit.WebView
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Evaluates JavaScript code in a WebView and suspends until its result is delivered.
 */
internal object WebViewEvaluator {

    /**
     * Must be called on the WebView's thread; ContinuationValueCallback resumes this coroutine
     * with the result.
     */
    suspend fun evaluateJavascript(
        webView: WebView,
        script: String,
    ): Any? = suspendCancellableCoroutine { continuation ->
        webView.evaluateJavascript(script, ContinuationValueCallback(continuation))
    }
}
