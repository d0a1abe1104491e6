/*
 * Fixed lazy log message for a WebView check skipped because another check is running.
 */
package com.amplitude

internal object WebviewCheckSkippedLog : () -> String {
    override fun invoke(): String =
        "[Webview] Check skipped: another check is already in progress"
}
