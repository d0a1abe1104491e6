/*
 * Groups two web message ports and a channel handle in one mutable holder.
 */
package com.amplitude;

import androidx.webkit.WebMessagePortCompat;

public final class MessagePortPair {
    public WebMessagePortCompat outPort;
    public WebMessagePortCompat inPort;
    public MessagePortHandle channel;
}
