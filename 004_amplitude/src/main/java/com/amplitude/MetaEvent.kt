/*
 * Builds a Meta-type recording event whose data map holds the href, width and height.
 */
package com.amplitude

internal class MetaEvent(width: Int, height: Int, timestamp: Long, href: String, seqId: Long) :
    RecordingEvent(EventType.Meta.typeCode(), timestamp, mapOf("href" to href, "width" to width, "height" to height), seqId)
