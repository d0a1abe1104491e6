package com.amplitude

import android.content.Context
import java.io.IOException

/**
 * Loads the bundled rrweb script and fills in the handshake token.
 */
internal class RrwebScriptLoader(
    private val context: Context,
    private val store: RREventStore
) : () -> String {
    override fun invoke(): String {
        val assetName = "amp-rrweb.js"
        val rrwebScript = try {
            // Reads the script again on every call; nothing is cached.
            context.assets.open(assetName).bufferedReader().use { it.readText() }
        } catch (_: IOException) {
            // Asset missing or unreadable: continue with an empty script.
            ""
        }

        // Fill in the handshake token placeholder of the script.
        val script = rrwebScript.replace(
            "__AMP_HANDSHAKE_TOKEN__",
            store.handshakeToken
        )

        return script
    }
}
