package com.amplitude

/**
 * Segment store for schematic wireframe segments.
 *
 * Holds segments, a scale factor and a cache.
 */
internal class SegmentStore {
    /** Loaded segment paths */
    var segments: List<Pair<Path, Pair<PathState, PathState>>> = emptyList()

    /** Scale factor for segments */
    var scale: Float = 1f

    /** Cache of processed data */
    val cache = mutableMapOf<Int, Any>()
}
