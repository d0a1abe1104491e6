/*
 * Receives messages on a web message port and passes each non-null string payload to the handler
 * stored in the shared WebViewCallbackB.
 */
package com.amplitude;

import androidx.webkit.WebMessageCompat;
import androidx.webkit.WebMessagePortCompat;

public final class WebMessageBridge extends WebMessagePortCompat.WebMessageCallbackCompat {
    public final WebViewCallbackB portHolder;

    public WebMessageBridge(WebViewCallbackB portHolder) {
        super();
        this.portHolder = portHolder;
    }

    @Override
    public final void onMessage(WebMessagePortCompat port, WebMessageCompat message) {
        String data;
        EmbeddedViewEventHandler callback;
        // The handler is read at delivery time, so a later set or clear takes effect; messages
        // that arrive with no handler set are dropped.
        if (message != null && (data = message.getData()) != null && (callback = portHolder.callback) != null) {
            callback.invoke(data);
        }
    }
}
