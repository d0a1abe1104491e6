package com.amplitude

class WebViewDataClearLog(
    private val channel: WebViewMessageChannel,
) {
    /**
     * Reads lastUrl at build time, so a later reset shows null.
     */
    fun buildMessage(): String {
        return "[Webview] Clearing WebViewData for URL: ${channel.lastUrl}"
    }
}
