/*
 * Reports whether this device's WebView supports both creating message channels and posting web
 * messages, and logs a warning through the store's logger when either is missing.
 */
package com.amplitude

import androidx.webkit.WebViewFeature

internal class WebMessageSupportCheck(private val store: RREventStore) : () -> Boolean {
    override fun invoke(): Boolean {
        val isSupported = WebViewFeature.isFeatureSupported(
            WebViewFeature.CREATE_WEB_MESSAGE_CHANNEL,
        ) && WebViewFeature.isFeatureSupported(WebViewFeature.POST_WEB_MESSAGE)
        if (!isSupported) {
            store.logger.logger?.warn("WebViewManager: WebMessagePort features are not supported on this device.")
        }
        return isSupported
    }
}
