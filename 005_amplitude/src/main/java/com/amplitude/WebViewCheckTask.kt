/*
 * Suspends while the worker sets up its message channel for webView.
 */
package com.amplitude

import android.webkit.WebView

internal suspend fun runWebViewCheck(worker: WebViewMessageChannel, webView: WebView) {
    worker.setUpChannel(webView)
}
