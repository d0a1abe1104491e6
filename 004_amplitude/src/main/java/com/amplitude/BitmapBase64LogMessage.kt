/*
 * Builds a bitmap base64 log line naming viewType, but only when invoked as a function.
 */
package com.amplitude

class BitmapBase64LogMessage(private val viewType: ViewType) : () -> String {
    private fun buildMessage(): String {
        return "AndroidViewBitmapRendering: Getting base64 for bitmap rendering, viewType: $viewType"
    }

    override fun invoke(): String {
        return buildMessage()
    }
}
