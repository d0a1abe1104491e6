/*
 * Wraps one identified node in a DocumentNode with the given compatMode. It records that node as a
 * full snapshot event whose initial offset is zero on both left and top.
 */
package com.amplitude

internal class FullSnapshotEvent(
    node: IdentifiedNode,
    timestamp: Long,
    seqId: Long,
    compatMode: Int,
) : RecordingEvent(
        type = EventType.FullSnapshot.value,
        timestamp = timestamp,
        data = mapOf(
            "node" to DocumentNode(
                compatMode,
                listOf(node),
            ),
            "initialOffset" to
                mapOf(
                    "left" to 0,
                    "top" to 0,
                ),
        ),
        seqId = seqId,
    )
