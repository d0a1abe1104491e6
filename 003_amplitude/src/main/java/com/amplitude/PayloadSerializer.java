/*
 * Declares one method that produces a string from a destination context and a payload.
 */
package com.amplitude;

public interface PayloadSerializer {
    String encode(RequestContext destination, RequestPayload payload);
}
