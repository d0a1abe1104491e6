/*
 * Mutable holder that pairs a client reference with local and remote WebView message ports.
 */
package com.amplitude;

import androidx.webkit.WebMessagePortCompat;

public final class MessagePortPair {
    public EmbeddedViewEventRef client;
    public WebMessagePortCompat localPort;
    public WebMessagePortCompat remotePort;
}
