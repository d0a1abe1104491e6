/*
 * Suspending wrapper that asks the channel to set itself up for one WebView.
 */
package com.amplitude

import android.webkit.WebView

internal class WebViewSetupLambda(
    private val processor: WebViewMessageChannel,
    private val webView: WebView
) {
    suspend fun run() {
        processor.setUpChannel(webView)
    }
}
