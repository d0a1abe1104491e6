/*
 * Builds a RecordingEvent of the Meta type whose payload map holds href, width and height, passing
 * timestamp and sequence through unchanged.
 */
package com.amplitude;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class MetaEvent extends RecordingEvent {
  public MetaEvent(int width, int height, long timestamp, String href, long sequence) {
    super(
        ReplayEventType.Meta.getValue(),
        timestamp,
        MapsKt.mapOf(
            new Pair[] {
                TuplesKt.to("href", href),
                TuplesKt.to("width", width),
                TuplesKt.to("height", height)
            }),
        sequence);
  }
}
