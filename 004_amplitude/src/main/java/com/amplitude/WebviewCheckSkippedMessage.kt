package com.amplitude

/**
 * Supplies the fixed warning logged when a WebView check is skipped.
 */
internal object WebviewCheckSkippedMessage : () -> String {
    override fun invoke(): String {
        return "[Webview] Check skipped: another check is already in progress"
    }
}
