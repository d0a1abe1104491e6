/*
 * Mutable holder for two message ports and the handler that WebMessageBridge reads on each
 * message.
 */
package com.amplitude;

import androidx.webkit.WebMessagePortCompat;

public final class WebViewCallbackB {
    public WebMessagePortCompat port1;
    public WebMessagePortCompat port2;
    public EmbeddedViewEventHandler callback;
}
