package com.amplitude

/**
 * Log message for an exception raised while performing the WebView checks.
 */
internal class WebViewCheckErrorMessage(val error: Exception) : () -> Any {
    fun webviewCheckMessage(): String = "[Webview] Error performing checks: ${error.message}"

    override fun invoke(): Any {
        // Only the exception message is logged; a null message shows as the text "null".
        return webviewCheckMessage()
    }
}
