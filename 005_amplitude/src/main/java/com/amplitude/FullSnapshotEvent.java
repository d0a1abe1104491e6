/*
 * Builds a full-snapshot replay event. The given node is wrapped in an ElementNode with the given
 * id, and the initial offset is fixed at left 0, top 0. ReplayEvent receives the type value, time
 * and session id.
 */
package com.amplitude;

import java.util.Map;

import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

public final class FullSnapshotEvent extends ReplayEvent {

    public FullSnapshotEvent(BaseNode node, long currentTimeMs, long sessionID, int id) {
        super(EventType.FullSnapshot.getValue(), currentTimeMs, initPayload(node, id), sessionID);
    }

    private static Map<String, Object> initPayload(BaseNode node, int id) {
        // Kotlin's mapOf keeps the order the pairs are listed in, so "node" comes before
        // "initialOffset".
        return MapsKt.mapOf(
                TuplesKt.to("node", new ElementNode(id, CollectionsKt.listOf(node))),
                TuplesKt.to("initialOffset", MapsKt.mapOf(
                        TuplesKt.to("left", 0), TuplesKt.to("top", 0)
                ))
        );
    }
}
