/*
 * Replay marker that links a recording context to its parent view.
 */
package com.amplitude

internal class SegmentLayerNode(
    val segment: RecordingContext,
    val parent: ViewNode,
) : ReplayMarker
