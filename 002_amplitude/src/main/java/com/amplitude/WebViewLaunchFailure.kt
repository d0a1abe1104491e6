/*
 * Builds the WebView setup-failure log line from the error message only when invoked.
 */
package com.amplitude

internal class WebViewLaunchFailure(
    private val error: Throwable,
) : () -> String {
    override fun invoke() = "[Webview] Setup failed: ${error.message}"
}
