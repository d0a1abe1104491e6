/*
 * Supplies a fixed log message for a webview check skipped during another check.
 */
package com.amplitude

internal object WebviewCheckSkippedMessage : () -> String {
    override fun invoke() = "[Webview] Check skipped: another check is already in progress"
}
