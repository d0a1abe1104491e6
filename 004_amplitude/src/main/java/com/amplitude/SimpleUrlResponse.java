package com.amplitude;

public final class SimpleUrlResponse {
    public String body;
    public int code;
    public int counter;

    // Bit 1 of defaults selects code -1 instead of 200; bit 2 drops the given body.
    public SimpleUrlResponse(String str, int defaults) {
        // With defaults 3 the response gets code -1 and a null body.
        int code = 200;
        if ((defaults & 1) != 0) {
            code = -1;
        }
        if ((defaults & 2) != 0) {
            str = null;
        }
        this.code = code;
        this.body = str;
        // The counter always starts at zero.
        this.counter = 0;
    }

    public String toString() {
        return "SimpleUrlResponse(code=" + this.code + ", body=" + this.body + ')';
    }
}
