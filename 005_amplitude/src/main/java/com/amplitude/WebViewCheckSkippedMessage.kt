/*
 * Supplies a fixed log text for a WebView check skipped while another is running.
 */
package com.amplitude

internal object WebViewCheckSkippedMessage : () -> String {
    override fun invoke(): String {
        return "[Webview] Check skipped: another check is already in progress"
    }
}
