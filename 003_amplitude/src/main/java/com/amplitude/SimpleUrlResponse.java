/*
 * Pairs a status code with a body, and a bitmask passed to the constructor can override either
 * default.
 */
package com.amplitude;

/**
 * Simple response container for URL sends.
 */
public final class SimpleUrlResponse {
    public int code;
    public String body;
    public int priority;

    /**
     * Bit 1 sets code to -1 instead of 200, and bit 2 discards body; defaults 3 gives -1 and null,
     * while 0 keeps 200 and body.
     */
    public SimpleUrlResponse(String body, int defaults) {
        int code = 200;
        if ((defaults & 1) != 0) {
            code = -1;
        }
        if ((defaults & 2) != 0) {
            body = null;
        }
        this.code = code;
        this.body = body;
        this.priority = 0;
    }

    public String toString() {
        return "SimpleUrlResponse(code=" + this.code + ", body=" + this.body + ")";
    }
}
