/*
 * Builds a lazy log message with the WebView check exception's message.
 */
package com.amplitude

internal class WebviewCheckErrorLog(private val exception: Exception) : () -> String {
    override fun invoke(): String =
        "[Webview] Error performing checks: ${exception.message}"
}
