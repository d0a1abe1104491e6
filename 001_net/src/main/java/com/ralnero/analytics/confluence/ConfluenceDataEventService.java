/*
 * Contract for assembling the property maps that analytics events carry: one built without input,
 * and event and identification maps built on top of a caller's map.
 */
package com.ralnero.analytics.confluence;

import java.util.Map;

/**
 * Builds the data maps that analytics events carry, each extending the given map (identification
 * data takes any map: the licence action passes an untyped one).
 */
public interface ConfluenceDataEventService {
    Map<String, Object> getCronJobData();

    Map<String, Object> getEventData(Map<String, Object> data, String pluginKey);

    Map<String, Object> getIdentificationData(Map<?, ?> data);
}
