/*
 * Recording event of the custom type that carries RRCustomData and a sequence id.
 */
package com.amplitude

class CustomEvent(timestamp: Long, seqId: Long, data: RRCustomData) : RecordingEvent(EventType.Custom.code(), timestamp, data, seqId)
