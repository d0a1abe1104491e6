/*
 * Reads the bundled amp-rrweb.js asset and replaces its handshake placeholder with the session id.
 * A missing asset gives an empty string.
 */
package com.amplitude

import android.content.Context

import java.io.IOException

internal class WebViewInitializer(
    private val context: Context,
    private val config: ReplayWebViewManager,
) : () -> String {
    override fun invoke(): String =
        try {
            context.assets.open("amp-rrweb.js").bufferedReader().use { it.readText() }
        } catch (_: IOException) {
            ""
        }.replace("__AMP_HANDSHAKE_TOKEN__", config.sessionId)
}
