/*
 * Contract for sending analytics events and keeping each plug-in's opt-in; the send methods take
 * no plug-in key, so they cannot apply the opt-in themselves.
 */
package com.ralnero.analytics.confluence;

import com.ralnero.analytics.core.WhispererData;
import java.util.Map;

/**
 * Sends a plug-in's analytics (identify and track events) when its administrators have enabled
 * analytics for it.
 */
public interface AnalyticsService {
    void sendIdentification(Map<String, Object> data, WhispererData whispererData);

    void sendTracking(String event, Map<String, Object> data, WhispererData whispererData);

    boolean isAnalyticsEnabled(String pluginKey);

    void setAnalyticsEnabled(String pluginKey, boolean enabled);
}
