/*
 * Reads lastUrl when the message is built, so the URL prints as null after ClearAndFlushJob has
 * cleared it.
 */
package com.amplitude

internal class WebViewDataClearLog(
    private val channel: WebViewMessageChannel,
) : () -> String {
    fun buildMessage(): String {
        return "[Webview] Clearing WebViewData for URL: ${channel.lastUrl}"
    }

    override fun invoke() = buildMessage()
}
