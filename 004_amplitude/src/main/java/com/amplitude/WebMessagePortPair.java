/*
 * Mutable holder for two WebMessagePortCompat ports and an EmbeddedViewEventRef state, all null
 * until set.
 */
package com.amplitude;

import androidx.webkit.WebMessagePortCompat;

public final class WebMessagePortPair {
    public WebMessagePortCompat hostPort;
    public WebMessagePortCompat jsPort;
    public EmbeddedViewEventRef state;
}
