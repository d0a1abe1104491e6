/*
 * Simple response holder whose defaults bitmask can override the status code and the body.
 */
package com.amplitude;

public final class SimpleUrlResponse {
    public int code;
    public String body;
    public int retryCount;

    /**
     * Bit 1 sets code to -1 instead of 200, and bit 2 discards the given body. For example,
     * defaults 3 gives code -1 with a null body.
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
        this.retryCount = 0;
    }

    @Override
    public final String toString() {
        // retryCount is not shown in this text form.
        return "SimpleUrlResponse(code=" + this.code + ", body=" + this.body + ")";
    }
}
