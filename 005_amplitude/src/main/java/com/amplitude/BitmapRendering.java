/*
 * Single-method interface that formats a string from a ViewIdRegistry and a DiagnosticsLogger.
 */
package com.amplitude;

public interface BitmapRendering {
    public String format(ViewIdRegistry viewIdRegistry, DiagnosticsLogger config);
}
