/*
 * Suspends the caller until the WebView's evaluateJavascript callback delivers the script's
 * result.
 */
package com.amplitude

import android.webkit.WebView

import kotlinx.coroutines.suspendCancellableCoroutine

internal suspend fun evaluateJavascriptSuspend(view: WebView, script: String): Any? =
    suspendCancellableCoroutine { continuation ->
        view.evaluateJavascript(script, JavascriptResultCallback(continuation))
    }
