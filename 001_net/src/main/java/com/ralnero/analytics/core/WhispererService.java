/*
 * Sends an identification or a named tracking event for an id, routed by write key.
 */
package com.ralnero.analytics.core;

import java.util.Map;

public interface WhispererService {
    void identify(String senId, WhispererData data, Map<String, Object> eventData);
    void track(String event, String senId, WhispererData data, Map<String, Object> eventData);
}
