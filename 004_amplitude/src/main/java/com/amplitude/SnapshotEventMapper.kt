package com.amplitude

import com.amplitude.android.sessionreplay.internal.embedded.EmbeddedEvent
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonObject

/**
 * Maps Android View hierarchy [EmbeddedEvent]s to rrweb-compatible [RecordingEvent]s,
 * rewriting node IDs to avoid collisions with the web replay's ID space.
 */
internal class SnapshotEventMapper(
    /** The ID of the node that the converted view hierarchy is attached to. */
    private val parentId: Int
) {

    /** Maps the Android View IDs (or equivalent) to new IDs that don't collide with RRWeb IDs. */
    private val idMap = LinkedHashMap<Int, Int>()

    /** Maps the source style IDs to the target style ID. */
    private val styleIdMap = LinkedHashMap<Int, Int>()

    /** The rewritten ID of the root node. */
    private var rootId = -1

    /** Whether we have successfully inserted a DOM tree yet.  */
    private var hasFullSnapshot = false

    /**
     * Null fields are written out rather than dropped, so the JSON keeps every key.
     */
    private val gson: Gson = GsonBuilder().serializeNulls().create()

    /** The start time of the current replay session. */
    private var startTime: Long = System.currentTimeMillis()

    /** The time offset between session-zero and the initial snapshot from the ViewTree. */
    private var timeOffset = 0L

    /** Converts an event from the view system into the equivalent RRWeb event. */
    fun convertEvent(event: EmbeddedEvent): Result<RecordingEvent> = when {
        // A full snapshot is sent as a mutation event that adds the whole view tree under
        // parentId, not as a replay full snapshot.
        event.type == EventType.FullSnapshot.value -> {
            // Start over with a new tree; all previously mapped IDs are dropped.
            idMap.clear()
            styleIdMap.clear()
            val rootNode = event.data.getAsJsonObject("node")
            remapNodeIds(rootNode)
            // Read after remapping, so rootId is already in the rewritten ID space.
            rootId = rootNode.get("id").asInt
            setRootIds(rootNode, rootId)

            // Create a wrapper around the root node representing the DOM tree we created.
            val serialized = JsonObject().apply {
                addProperty("parentId", parentId)
                add("node", rootNode)
            }

            // This forms an "incremental snapshot" that amounts to the view tree as an addition.
            val rrEvent = JsonObject().apply {
                addProperty("source", IncrementalSource.Mutation.value)
                add("adds", JsonArray().apply { add(serialized) })
                add("removes", JsonArray())
                add("texts", JsonArray())
                add("attributes", JsonArray())
                addProperty("isAttachIframe", true)
            }

            // Later timestamps are shifted by the offset between this snapshot and the start time.
            timeOffset = event.timestamp - startTime
            // The wrapper is stamped with the session start, while later events are shifted by
            // timeOffset onto the same timeline.
            val next = RecordingEvent(
                type = EventType.IncrementalSnapshot.value,
                time = startTime,
                data = rrEvent,
                offset = -1,
            )
            // Incremental events are accepted again from here on, after a reset has cleared this
            // flag.
            hasFullSnapshot = true
            Result.success(next)
        }
        hasFullSnapshot && (event.type == EventType.IncrementalSnapshot.value) -> {
            // Example: start 1000 and snapshot at 1500 give offset 500, so an event at 1800 gets
            // time 1300.
            val adjustedTimestamp = event.timestamp - timeOffset
            val next = when (IncrementalSource.byValue[event.data.get("source").asInt]) {
                IncrementalSource.Mutation -> {
                    val adds = event.data.getAsJsonArray("adds")
                    val removes = event.data.getAsJsonArray("removes")
                    val attributes = event.data.getAsJsonArray("attributes")
                    val texts = event.data.getAsJsonArray("texts")
                    // A parent or sibling ID not seen before gets a new ID, which later references
                    // to it will reuse.
                    for (added in adds) {
                        remapIds(
                            added.asJsonObject,
                            listOf("parentId", "nextId", "previousId"),
                            idMap,
                        )
                        val addedNode = added.asJsonObject.get("node").asJsonObject
                        remapNodeIds(addedNode)
                        setRootIds(addedNode, rootId)
                    }

                    for (removed in removes) {
                        remapIds(removed.asJsonObject, listOf("parentId", "id"), idMap)
                    }

                    for (changed in attributes) {
                        remapIds(changed.asJsonObject, listOf("id"), idMap)
                    }

                    for (changedText in texts) {
                        remapIds(changedText.asJsonObject, listOf("id"), idMap)
                    }
                    RecordingEvent(
                        type = EventType.IncrementalSnapshot.value,
                        time = adjustedTimestamp,
                        data = event.data,
                        offset = -1,
                    )
                }

                IncrementalSource.MouseMove,
                IncrementalSource.MouseInteraction,
                IncrementalSource.TouchMove -> {
                    val positions = event.data.getAsJsonArray("positions")
                    for (position in positions) {
                        remapIds(position.asJsonObject, listOf("id"), idMap)
                    }
                    RecordingEvent(
                        type = EventType.IncrementalSnapshot.value,
                        offset = -1,
                        data = event.data,
                        time = adjustedTimestamp,
                    )
                }

                // Scroll events have no mapping here and come back as an
                // UnsupportedSourceException failure.
                IncrementalSource.Scroll -> null

                IncrementalSource.ViewportResize,
                IncrementalSource.Input,
                IncrementalSource.MediaInteraction,
                IncrementalSource.CanvasMutation,
                IncrementalSource.Drag -> {
                    remapIds(event.data, listOf("id"), idMap)
                    RecordingEvent(
                        type = EventType.IncrementalSnapshot.value,
                        time = adjustedTimestamp,
                        data = event.data,
                        offset = -1,
                    )
                }

                IncrementalSource.StyleSheet,
                IncrementalSource.StyleDeclaration -> {
                    remapIds(event.data, listOf("id"), idMap)
                    // Style IDs use their own map, so they never share numbers with node IDs.
                    remapIds(event.data, listOf("styleId"), styleIdMap)
                    RecordingEvent(
                        type = EventType.IncrementalSnapshot.value,
                        time = adjustedTimestamp,
                        data = event.data,
                        offset = -1,
                    )
                }

                IncrementalSource.Font -> {
                    RecordingEvent(
                        type = EventType.IncrementalSnapshot.value,
                        time = adjustedTimestamp,
                        data = event.data,
                        offset = -1,
                    )
                }

                IncrementalSource.Selection -> {
                    val ranges = event.data.getAsJsonArray("ranges")
                    for (range in ranges) {
                        remapIds(range.asJsonObject, listOf("start", "end"), idMap)
                    }
                    RecordingEvent(
                        type = EventType.IncrementalSnapshot.value,
                        time = adjustedTimestamp,
                        data = event.data,
                        offset = -1,
                    )
                }

                else -> {
                    RecordingEvent(
                        type = event.type,
                        time = adjustedTimestamp,
                        data = event.data,
                        offset = -1,
                    )
                }
            }
            if (next == null) {
                Result.failure(UnsupportedSourceException())
            } else {
                Result.success(next)
            }
        }

        // Only reached when hasFullSnapshot is false, i.e. before the first full snapshot, or after
        // resetSession and before the next full snapshot.
        event.type == EventType.IncrementalSnapshot.value -> {
            // An incremental snapshot arrived while no full snapshot is in place.
            Result.failure(IncrementalNotSupportedException())
        }

        else -> {
            // Other event types are not supported.
            Result.failure(
                ComposeTreeException("Unsupported event type: ${event.type}")
            )
        }

    }

    /** Rewrites any Android View ID that we've seen this pass. */
    private fun remapNodeIds(jsonObject: JsonObject) {
        // Every node in the subtree is remapped, including rootId values already present.
        remapIds(jsonObject, listOf("id", "rootId"), idMap)

        if (jsonObject.has("childNodes")) {
            val children = jsonObject.getAsJsonArray("childNodes")

            val size = children.size()
            for (index in 0..<size) {
                val child = children[index].asJsonObject
                remapNodeIds(child)
            }
        }
    }

    companion object {

        /** Restarts the session timing and waits for a new full snapshot. */
        fun resetSession(x: SnapshotEventMapper) {
            // After a reset, incremental events are rejected until a new full snapshot arrives.
            x.startTime = System.currentTimeMillis()
            x.timeOffset = 0L
            x.hasFullSnapshot = false
        }

        /**
         * Recursive function to set the root ID on all nodes. This doesn't cross document boundaries.
         *
         * @param jsonObject The object whose root ID we should set.
         * @param rootId The root ID.
         */
        fun setRootIds(
            jsonObject: JsonObject,
            rootId: Int,
        ) {
            // Document nodes get no rootId, and a rootId already present is kept, so nested
            // documents keep their own root.
            if (
                jsonObject.has("type") &&
                jsonObject.get("type").asInt != NodeKind.Document.value &&
                !jsonObject.has("rootId")
            ) {
                jsonObject.addProperty("rootId", rootId)
            }
            if (
                jsonObject.has("childNodes") &&
                (jsonObject.get("childNodes") is JsonArray)
            ) {
                val children = jsonObject.getAsJsonArray("childNodes")
                val size = children.size()
                for (index in 0..<size) {
                    val child = children[index].asJsonObject
                    setRootIds(child, rootId)
                }
            }
        }

        /**
         * Rewrites the required IDs, and creates a new ID in a consistent way.
         * If we already know about that ID, it will be mapped the same way on every invocation of this
         * function.
         *
         * @param node The JSON object with the potential IDs in it.
         * @param attributes The actual attribute names.
         * @param mapping This will be modified as appropriate.
         */
        private fun remapIds(
            node: JsonObject,
            attributes: List<String>,
            mapping: MutableMap<Int, Int>,
        ) {
            // Missing or JSON-null attributes are skipped; the object is changed in place.
            attributes.forEach { attr ->
                if (node.has(attr) && !(node.get(attr).isJsonNull)) {
                    val value = node.get(attr).asNumber.toInt()
                    // An unseen ID gets a fresh IdGenerator value; a known one always maps to the
                    // same new ID within one tree.
                    node.addProperty(attr, mapping.getOrPut(value) { IdGenerator.nextId() })
                }
            }
        }
    }
}
