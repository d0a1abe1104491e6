package com.amplitude

import android.webkit.WebView
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Utility for evaluating JavaScript in WebView using suspend functions.
 *
 * Provides coroutine-friendly wrapper around WebView.evaluateJavascript().
 */
internal object JavascriptEvaluator {
    /**
     * Evaluates JavaScript code in a WebView and returns the result.
     *
     * @param view The WebView to evaluate JavaScript in
     * @param script The JavaScript code to execute
     * @return The result of the JavaScript evaluation (may be null)
     */
    suspend fun evaluateJs(
        view: WebView,
        script: String,
    ): Any? =
        suspendCancellableCoroutine { cont ->
            view.evaluateJavascript(script, JsValueCallback(cont))
        }
}
