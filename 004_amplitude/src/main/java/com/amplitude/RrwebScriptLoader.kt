package com.amplitude

import android.content.Context

import java.io.IOException

/**
 * Loads the rrweb JS bundle from assets and injects the owner's handshake token.
 */
class RrwebScriptLoader(val context: Context, val owner: WebViewManager) : () -> String {
    /**
     * A missing or unreadable asset yields an empty script instead of an error.
     */
    override fun invoke(): String {
        val assetName = "amp-rrweb.js"
        val bytes = try {
            val inputStream = this.context.assets.open(assetName)
            inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
        } catch (e: IOException) {
            ""
        }
        // Replace a placeholder in the script with the actual token
        return bytes.replace("__AMP_HANDSHAKE_TOKEN__", owner.handshakeToken)
    }
}
