/*
 * Contract for supplying the property map attached to analytics events.
 */
package net.customware.confluence.plugin.composition.analytics;

import java.util.Map;

public interface PluginEventData
{
    Map<String, Object> build();
}
