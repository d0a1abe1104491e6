/*
 * Converts embedded recording events into RecordEvents that can be placed under a host node. A
 * FullSnapshot becomes an IncrementalSnapshot Mutation that adds the whole tree under parentId.
 * Later incremental events have their node and style ids translated through idMap and styleMap,
 * which hand out fresh ids from IdGenerator. Timestamps are shifted so the snapshot lands at
 * baseTimestamp and later events keep their spacing from it. The state is order-dependent: a
 * FullSnapshot must come first and resets the maps, and resetTimestamps restarts the clock and
 * demands a new FullSnapshot.
 */
package com.amplitude

import com.amplitude.android.sessionreplay.internal.embedded.EmbeddedEvent
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonObject

class ReplayEventMapper(
    // The target parentId for re-parented nodes
    val parentId: Int
) {

    companion object {
        /**
         * Sets the clock base to now and clears hasFullSnapshot, so incremental events fail until
         * the next FullSnapshot. The id maps are left as they are and are cleared only by that
         * next snapshot.
         */
        fun resetTimestamps(mapper: ReplayEventMapper) {
            mapper.baseTimestamp = System.currentTimeMillis()
            mapper.timeOffset = 0L
            mapper.hasFullSnapshot = false
        }

        /**
         * Recursively adds 'rootId' to all nodes in the node tree, except the document itself.
         */
        fun addRootId(obj: JsonObject, rootId: Int) {
            // The Document node gets no rootId, and a rootId that is already present is kept. The
            // method recurses only when childNodes is an array, and each child must be a JSON
            // object.
            if (obj.has("type") && obj.get("type").asInt != NodeType.Document.value()) {
                if (!obj.has("rootId")) {
                    obj.addProperty("rootId", rootId)
                }
            }
            if (obj.has("childNodes") && obj.get("childNodes") is JsonArray) {
                obj.getAsJsonArray("childNodes").forEach { childEl ->
                    addRootId(childEl.asJsonObject, rootId)
                }
            }
        }

        /**
         * Remaps IDs for a list of fields in a JsonObject using the provided map and a given ID generator.
         */
        fun remapIds(obj: JsonObject, keys: List<String>, map: MutableMap<Int, Int>) {
            for (key in keys) {
                if (obj.has(key) && !obj.get(key).isJsonNull) {
                    val oldId = obj[key].asNumber.toInt()
                    // The first sighting of an old id allocates a new one, and later sightings
                    // reuse it. For example, with map {5→101}, {"id":5} becomes {"id":101}, while
                    // an unseen 7 gets the generator's next id. Missing or JSON-null keys are left
                    // untouched.
                    val newId = map.getOrPut(oldId) { IdGenerator.nextId() }
                    obj.addProperty(key, newId)
                }
            }
        }
    }

    /**
     * Maps original node ids to the ids emitted, and is shared by snapshot and incremental events.
     * styleMap does the same for style ids, so an equal number in each map can map to different
     * new ids.
     */
    val idMap = mutableMapOf<Int, Int>()
    val styleMap = mutableMapOf<Int, Int>()
    /**
     * Stays -1 until the first FullSnapshot, then holds the remapped id of the snapshot root.
     */
    var rootNodeId = -1
    /**
     * Starts false, so incremental events are refused before the first FullSnapshot, as after
     * resetTimestamps clears it.
     */
    var hasFullSnapshot = false
    val gson: Gson = GsonBuilder().serializeNulls().create()
    /**
     * The FullSnapshot record is stamped with baseTimestamp. timeOffset is how far the snapshot's
     * own time lies past it.
     */
    var baseTimestamp: Long = System.currentTimeMillis()
    var timeOffset: Long = 0L

    /**
     * Converts an EmbeddedEvent into a RecordEvent, remapping node and style ids.
     */
    fun convertEvent(event: EmbeddedEvent): Result<RecordEvent> {
        if (event.type == EventType.FullSnapshot.value()) {
            // Each FullSnapshot starts a fresh id space, so ids from an earlier tree are not
            // reused.
            idMap.clear()
            styleMap.clear()
            val nodeElement = event.data.getAsJsonObject("node")
            // The tree is remapped before the root id is read, so rootNodeId is the new id.
            // addRootId runs after the remap and only fills nodes that have no rootId.
            remapNodeIds(nodeElement)
            val nodeId = nodeElement.get("id").asInt
            rootNodeId = nodeId
            addRootId(nodeElement, rootNodeId)

            // IncrementalSource.Mutation implementation
            val adds = JsonArray()
            adds.add(
                JsonObject().apply {
                    // parentId is the constructor value used as given and is never passed through
                    // idMap.
                    addProperty("parentId", parentId)
                    add("node", nodeElement)
                }
            )
            val data = JsonObject().apply {
                addProperty("source", IncrementalSource.Mutation.value())
                add("adds", adds)
                add("removes", JsonArray())
                add("texts", JsonArray())
                add("attributes", JsonArray())
                addProperty("isAttachIframe", true)
            }
            // For example, with baseTimestamp 1000 and a snapshot at 5000, the offset is 4000 and
            // the record is stamped 1000. An incremental event at 5250 is then stamped 1250.
            timeOffset = event.timestamp - baseTimestamp

            val record = RecordEvent(
                type = EventType.IncrementalSnapshot.value(),
                timestamp = baseTimestamp,
                data = data,
                -1L
            )
            hasFullSnapshot = true
            return Result.success(record)
        }

        // Fail if IncrementalSnapshot occurs before FullSnapshot
        if (!hasFullSnapshot && event.type == EventType.IncrementalSnapshot.value()) {
            return Result.failure(IncrementalBeforeFullException())
        }

        if (hasFullSnapshot) {
            if (event.type == EventType.IncrementalSnapshot.value()) {
                // The event's own JSON is modified in place and becomes the record's data.
                val dataObj = event.data
                val sourceInt = dataObj.get("source").asInt
                val source = IncrementalSource.fromValue(sourceInt)

                val timestamp = event.timestamp - timeOffset
                val record = when (source) {
                    IncrementalSource.Mutation -> {
                        val adds = dataObj.getAsJsonArray("adds")
                        val removes = dataObj.getAsJsonArray("removes")
                        val attributes = dataObj.getAsJsonArray("attributes")
                        val texts = dataObj.getAsJsonArray("texts")
                        // Each add remaps its parent and sibling references, then its whole
                        // subtree, and marks new nodes with rootNodeId. Removes, attributes and
                        // texts only have their ids remapped. A reference to a node never seen
                        // still gets a fresh id.
                        adds.forEach { addElem ->
                            val addObj = addElem.asJsonObject
                            remapIds(addObj, listOf("parentId", "nextId", "previousId"), idMap)
                            val addNode = addElem.asJsonObject["node"].asJsonObject
                            remapNodeIds(addNode)
                            addRootId(addNode, rootNodeId)
                        }
                        removes.forEach { removeElem ->
                            remapIds(removeElem.asJsonObject, listOf("parentId", "id"), idMap)
                        }
                        attributes.forEach { attrElem ->
                            remapIds(attrElem.asJsonObject, listOf("id"), idMap)
                        }
                        texts.forEach { textElem ->
                            remapIds(textElem.asJsonObject, listOf("id"), idMap)
                        }
                        RecordEvent(EventType.IncrementalSnapshot.value(), timestamp, dataObj, -1L)
                    }
                    IncrementalSource.MouseMove,
                    IncrementalSource.TouchMove,
                    IncrementalSource.Drag -> {
                        // Each entry in positions carries a node id.
                        dataObj.getAsJsonArray("positions").forEach { pos ->
                            remapIds(pos.asJsonObject, listOf("id"), idMap)
                        }
                        RecordEvent(EventType.IncrementalSnapshot.value(), timestamp, dataObj, -1L)
                    }
                    // Styling yields null, which is returned as MissingFullSnapshotException
                    // below.
                    IncrementalSource.Styling -> null
                    IncrementalSource.MouseInteraction,
                    IncrementalSource.Scroll,
                    IncrementalSource.ViewportResize,
                    IncrementalSource.Input,
                    IncrementalSource.Canvas -> {
                        remapIds(dataObj, listOf("id"), idMap)
                        RecordEvent(EventType.IncrementalSnapshot.value(), timestamp, dataObj, -1L)
                    }
                    IncrementalSource.StyleSheetRule,
                    IncrementalSource.StyleDeclaration -> {
                        remapIds(dataObj, listOf("id"), idMap)
                        remapIds(dataObj, listOf("styleId"), styleMap)
                        RecordEvent(EventType.IncrementalSnapshot.value(), timestamp, dataObj, -1L)
                    }
                    IncrementalSource.AdoptedStyleSheet -> {
                        remapIds(dataObj, listOf("id"), idMap)
                        val remappedStyleIds = JsonArray()
                        // styleIds is a plain array of ints, so it is rebuilt element by element.
                        // A styles entry that is missing or null is skipped.
                        dataObj.getAsJsonArray("styleIds").forEach { styleIdElem ->
                            val oldStyleId = styleIdElem.asInt
                            val newStyleId = styleMap.getOrPut(oldStyleId) { IdGenerator.nextId() }
                            remappedStyleIds.add(newStyleId)
                        }
                        dataObj.add("styleIds", remappedStyleIds)
                        val stylesElem = dataObj.get("styles")
                        if (stylesElem != null && !stylesElem.isJsonNull) {
                            stylesElem.asJsonArray.forEach { styleDescElem ->
                                remapIds(styleDescElem.asJsonObject, listOf("styleId"), styleMap)
                            }
                        }
                        RecordEvent(EventType.IncrementalSnapshot.value(), timestamp, dataObj, -1L)
                    }
                    // Font data passes through unchanged; only the timestamp is shifted.
                    IncrementalSource.Font -> {
                        RecordEvent(EventType.IncrementalSnapshot.value(), timestamp, dataObj, -1L)
                    }
                    IncrementalSource.Selection -> {
                        // Each selection range refers to nodes through start and end, both
                        // translated through idMap.
                        dataObj.getAsJsonArray("ranges").forEach { rangeElem ->
                            remapIds(rangeElem.asJsonObject, listOf("start", "end"), idMap)
                        }
                        RecordEvent(EventType.IncrementalSnapshot.value(), timestamp, dataObj, -1L)
                    }
                    else -> {
                        // Unknown or unhandled sources keep their data and only get the adjusted timestamp
                        RecordEvent(event.type, timestamp, dataObj, -1L)
                    }
                }
                // Only the Styling branch produces null.
                if (record == null) {
                    return Result.failure(MissingFullSnapshotException())
                }
                return Result.success(record)
            }
        }
        // Reached for any type other than FullSnapshot or IncrementalSnapshot, both before and
        // after a snapshot.
        return Result.failure(UnsupportedEventException("Unsupported event type: ${event.type}"))
    }

    /**
     * Walks depth-first, remapping id and an existing rootId on every node. For example, root 3
     * with child 4 maps to two new ids, and a repeated 4 anywhere maps the same way.
     */
    fun remapNodeIds(node: JsonObject) {
        remapIds(node, listOf("id", "rootId"), idMap)
        if (node.has("childNodes")) {
            val childNodes = node.getAsJsonArray("childNodes")
            for (i in 0 until childNodes.size()) {
                val childNode = childNodes.get(i).asJsonObject
                remapNodeIds(childNode)
            }
        }
    }
}
