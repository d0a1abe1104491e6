/*
 * Suspending wrapper that hands the WebView to the handler's data loading.
 */
package com.amplitude

import android.webkit.WebView

class LoadWebViewDataCoroutine(private val state: EmbeddedViewHandler, private val webView: WebView) {
    suspend fun run() {
        state.loadWebViewData(webView)
    }
}
