/*
 * When invoked, supplies a message naming the handler's current URL as the one being cleared.
 */
package com.amplitude

internal class ClearingWebViewDataLog(private val state: EmbeddedViewHandler) : () -> String {
    fun describeClear(): String {
        return "[Webview] Clearing WebViewData for URL: ${state.url}"
    }

    override fun invoke(): String {
        return describeClear()
    }
}
