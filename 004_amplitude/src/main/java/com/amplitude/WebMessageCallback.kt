/*
 * Forwards the data of each port message to the pair's current state handler. Messages with no
 * data are ignored.
 */
package com.amplitude

import androidx.webkit.WebMessageCompat
import androidx.webkit.WebMessagePortCompat

internal class WebMessageCallback(
    val impl: WebMessagePortPair,
) : WebMessagePortCompat.WebMessageCallbackCompat() {
    override fun onMessage(port: WebMessagePortCompat, message: WebMessageCompat?) {
        val data = message?.data ?: return
        // If state is null, the message is dropped.
        impl.state?.invoke(data)
    }
}
