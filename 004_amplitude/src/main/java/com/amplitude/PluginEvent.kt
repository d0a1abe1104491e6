/*
 * Recording event tagged with the plugin type id that passes timestamp, data and sequence id
 * through unchanged.
 */
package com.amplitude

internal class PluginEvent(timestamp: Long, data: EventData, seqId: Long) :
    RecordingEvent(EventType.Plugin.id, timestamp, data, seqId)
