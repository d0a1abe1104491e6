/*
 * Builds a full-snapshot recording event for back-compat replay. Its payload map holds a
 * DocumentNode, made from nodeId, a one-item list with the given wrapper and the label
 * "BackCompat", plus an initial offset of left 0 and top 0.
 */
package com.amplitude;

import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

public final class BackCompatFullSnapshotEvent extends RecordingEvent {
    public BackCompatFullSnapshotEvent(ViewNodeWrapper viewNodeWrapper, long timestamp, long sequenceId, int nodeId) {
        super(ReplayEventType.FullSnapshot.code(), timestamp, MapsKt.mapOf(TuplesKt.to("node", new DocumentNode(nodeId, CollectionsKt.listOf(viewNodeWrapper), "BackCompat")), TuplesKt.to("initialOffset", MapsKt.mapOf(TuplesKt.to("left", 0), TuplesKt.to("top", 0)))), sequenceId);
    }
}
