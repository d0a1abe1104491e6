package com.amplitude

/**
 * Lambda building a log message when clearing WebView data.
 *
 * The message includes the URL of the WebView whose data is being cleared.
 *
 * @param webView The WebView instance whose data is being cleared.
 */
internal class ClearWebViewDataMessage(
    /**
     * The WebView instance from which data is being cleared.
     */
    private val webView: ViewCleaner,
) : () -> Any {
    /**
     * Builds the log message.
     *
     * @return A string describing the action of clearing WebView data.
     */
    private fun buildMessage(): String =
        "[Webview] Clearing WebViewData for URL: ${webView.url}"

    /**
     * webView.url is read only when this lambda is called, so the message shows the URL at that
     * moment rather than at construction.
     */
    override fun invoke(): Any =
        buildMessage()
}
