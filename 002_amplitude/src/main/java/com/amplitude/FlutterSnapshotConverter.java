/*
 * Rewrites embedded replay events so they can sit inside a host recording under the node parentId.
 * A full snapshot clears both id maps and remaps every node id to a fresh value from
 * ViewIdCounter.nodeIdCounter. It then stamps rootIds and is returned as an incremental mutation
 * that adds the whole tree under parentId. Later incremental events have their node ids remapped
 * through idMap and their style ids through styleIdMap, and their timestamps are shifted by
 * timeOffset. A full snapshot must come first, and reset() demands another one before incremental
 * events pass again.
 */
package com.amplitude;

import com.amplitude.android.sessionreplay.internal.embedded.EmbeddedEvent;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;

public final class FlutterSnapshotConverter {
    /**
     * Host node under which each full snapshot's root is added, as the parentId of the single adds
     * entry.
     */
    public final int parentId;
    /**
     * Maps an incoming node id to its remapped id. remapIds fills it lazily and each full snapshot
     * clears it, so mappings from one snapshot are dropped at the next.
     */
    public final LinkedHashMap<Integer, Integer> idMap;
    /**
     * Maps an incoming style sheet id to its remapped id and is cleared together with idMap; its
     * new ids come from the same counter as node ids.
     */
    public final LinkedHashMap<Integer, Integer> styleIdMap;

    // Root node id of the last full snapshot; added nodes receive it as their rootId.
    public int rootNodeId;

    // False until the first full snapshot and cleared by reset(); incremental events are rejected
    // until the next full snapshot.
    public boolean fullSnapshotSeen;

    /**
     * Set by the first full snapshot and, unlike fullSnapshotSeen, left set by reset(); it is
     * volatile so other threads read the latest value.
     */
    public volatile boolean hasFullSnapshot;

    public final Gson gson;
    /**
     * Wall-clock milliseconds at construction or at the last reset(); the converted full snapshot
     * carries this value as its timestamp.
     */
    public long baseTimestamp;
    /**
     * Embedded full snapshot timestamp minus baseTimestamp, subtracted from each later incremental
     * timestamp. For example, a base of 1000 and a snapshot at 5000 give 4000, so an event at 5250
     * becomes 1250.
     */
    public long timeOffset;

    /**
     * Begins with empty id maps, rootNodeId at -1 and the clock started at the current time;
     * timeOffset keeps its default of 0.
     */
    public FlutterSnapshotConverter(int parentId) {
        long now = System.currentTimeMillis();
        this.parentId = parentId;
        idMap = new LinkedHashMap<>();
        this.styleIdMap = new LinkedHashMap<>();
        rootNodeId = -1;
        // Starts false, so a new converter, like a reset one, needs a full snapshot first.
        fullSnapshotSeen = false;
        // Gson that writes JSON nulls rather than dropping them.
        gson = new GsonBuilder().serializeNulls().create();
        baseTimestamp = now;
    }

    /**
     * Restarts the clock and forces a new full snapshot, but keeps idMap, styleIdMap and
     * rootNodeId until that snapshot clears or replaces them.
     */
    public static void reset(FlutterSnapshotConverter converter) {
        converter.baseTimestamp = System.currentTimeMillis();
        converter.timeOffset = 0L;
        converter.fullSnapshotSeen = false;
    }

    /**
     * Walks the tree depth-first and gives rootId to each typed node that is not a Document and
     * has no rootId yet. A rootId already present, such as one just remapped, is kept. Nodes
     * without a type are skipped, but their children are still visited.
     */
    public static void setRootId(JsonObject node, int rootId) {
        if (node.has("type") && node.get("type").getAsInt() != NodeType.Document.getValue() && !node.has("rootId")) {
            node.addProperty("rootId", Integer.valueOf(rootId));
        }
        // A childNodes value that is null or not an array ends the walk at this node; each element
        // must be an object, or getAsJsonObject throws.
        if (node.has("childNodes") && node.get("childNodes") instanceof JsonArray) {
            JsonArray children = node.getAsJsonArray("childNodes");
            int size = children.size();
            for (int index = 0; index < size; index++) {
                setRootId(children.get(index).getAsJsonObject(), rootId);
            }
        }
    }

    /**
     * Replaces the number under each listed key with its mapped id, taking the next counter value
     * the first time an old id appears, so repeats stay consistent. Old id 7 might first map to,
     * say, 42, and every later 7 then becomes 42 until the map is cleared. Absent keys and JSON
     * nulls are left as they are.
     */
    public static void remapIds(JsonObject object, List<String> keys, Map<Integer, Integer> ids) {
        for (String key : keys) {
            if (object.has(key) && !object.get(key).isJsonNull()) {
                Integer oldId = object.get(key).getAsNumber().intValue();
                Integer newId = ids.get(oldId);
                if (newId == null) {
                    newId = ViewIdCounter.nodeIdCounter.getValue().incrementAndGet();
                    ids.put(oldId, newId);
                }
                object.addProperty(key, Integer.valueOf(newId.intValue()));
            }
        }
    }

    /**
     * Full snapshots convert. Incremental events convert only after a full snapshot. Every other
     * event type throws.
     */
    public final RecordingEvent convert(EmbeddedEvent event) throws Exception {
        if (event.getType() == ReplayEventType.FullSnapshot.getValue()) {
            // Each full snapshot starts a fresh id space, so ids from earlier snapshots no longer
            // resolve.
            idMap.clear();
            styleIdMap.clear();
            JsonObject node = event.getData().getAsJsonObject("node");
            // Remapping must come first so rootNodeId and the rootIds hold the new root id.
            remapNodeIds(node);
            int newRootId = rootNodeId = node.get("id").getAsInt();
            hasFullSnapshot = true;
            setRootId(node, newRootId);

            // The tree is sent as an incremental mutation that adds one node under parentId, with
            // the other change lists empty, rather than as a full snapshot.
            JsonObject root = new JsonObject();
            root.addProperty("parentId", Integer.valueOf(this.parentId));
            root.add("node", node);

            JsonObject eventData = new JsonObject();
            eventData.addProperty("source", Integer.valueOf(InteractionType.Mutation.getValue()));
            JsonArray adds = new JsonArray();
            adds.add(root);
            eventData.add("adds", adds);
            eventData.add("removes", new JsonArray());
            eventData.add("texts", new JsonArray());
            eventData.add("attributes", new JsonArray());
            eventData.addProperty("isAttachIframe", Boolean.TRUE);

            // The output is stamped with baseTimestamp, and the embedded timestamp's distance from
            // it becomes timeOffset for later events.
            long base = this.baseTimestamp;
            this.timeOffset = event.getTimestamp() - base;

            RecordingEvent snapshotEvent =
                    new RecordingEvent(ReplayEventType.IncrementalSnapshot.getValue(), base, eventData, -1L);
            // Set only after the event is built, so if anything above throws, the flag keeps its
            // previous value.
            fullSnapshotSeen = true;
            return snapshotEvent;
        }

        if (fullSnapshotSeen && event.getType() == ReplayEventType.IncrementalSnapshot.getValue()) {
            // source must be present. An unknown source value gives a null type, which maps to -1
            // and falls to the default branch.
            int source = event.getData().get("source").getAsInt();
            InteractionType interactionType = (InteractionType) InteractionType.byValue().get(source);
            long convertedTimestamp = event.getTimestamp() - this.timeOffset;
            RecordingEvent payload;
            // The case numbers come from the FlutterSnapshotConverterMappings table indexed by
            // enum ordinal, not from the source values themselves.
            switch (interactionType == null
                    ? -1
                    : FlutterSnapshotConverterMappings.interactionTypeCases[interactionType.ordinal()]) {
                case 1: {
                    // DOM mutations: remap every referenced node id
                    JsonArray adds = event.getData().getAsJsonArray("adds");
                    JsonArray removes = event.getData().getAsJsonArray("removes");
                    JsonArray attributes = event.getData().getAsJsonArray("attributes");
                    JsonArray texts = event.getData().getAsJsonArray("texts");

                    // Each add has its parent and sibling references remapped before its node
                    // subtree, which then gets rootNodeId on nodes lacking a rootId; an id seen
                    // first here gets a new value at once.
                    for (JsonElement add : adds) {
                        remapIds(add.getAsJsonObject(), CollectionsKt.listOf("parentId", "nextId", "previousId"), idMap);
                        JsonObject addNode = add.getAsJsonObject().get("node").getAsJsonObject();
                        remapNodeIds(addNode);
                        setRootId(addNode, rootNodeId);
                    }

                    // A removed or updated id that was never seen before still gets a fresh
                    // counter value rather than being dropped.
                    for (JsonElement remove : removes) {
                        remapIds(remove.getAsJsonObject(), CollectionsKt.listOf("parentId", "id"), idMap);
                    }

                    for (JsonElement attr : attributes) {
                        remapIds(attr.getAsJsonObject(), CollectionsKt.listOf("id"), idMap);
                    }

                    for (JsonElement text : texts) {
                        remapIds(text.getAsJsonObject(), CollectionsKt.listOf("id"), idMap);
                    }

                    payload = new RecordingEvent(ReplayEventType.IncrementalSnapshot.getValue(), convertedTimestamp,
                            event.getData(), -1L);
                    break;
                }
                case 2:
                case 3:
                case 4: {
                    // position updates
                    for (JsonElement pos : event.getData().getAsJsonArray("positions")) {
                        remapIds(pos.getAsJsonObject(), CollectionsKt.listOf("id"), idMap);
                    }

                    payload = new RecordingEvent(ReplayEventType.IncrementalSnapshot.getValue(), convertedTimestamp,
                            event.getData(), -1L);
                    break;
                }
                // This source yields no payload, so convert throws an InvalidSnapshotException.
                case 5:
                    payload = null;
                    break;
                case 6:
                case 7:
                case 8:
                case 9:
                case 10: {
                    // events that reference a single node id
                    remapIds(event.getData(), CollectionsKt.listOf("id"), idMap);

                    payload = new RecordingEvent(ReplayEventType.IncrementalSnapshot.getValue(), convertedTimestamp,
                            event.getData(), -1L);
                    break;
                }
                case 11:
                case 12: {
                    // events that reference a node id and a style id
                    remapIds(event.getData(), CollectionsKt.listOf("id"), idMap);
                    // id and styleId use separate maps, so equal raw values can map to different
                    // ids.
                    remapIds(event.getData(), CollectionsKt.listOf("styleId"), styleIdMap);

                    payload = new RecordingEvent(ReplayEventType.IncrementalSnapshot.getValue(), convertedTimestamp,
                            event.getData(), -1L);
                    break;
                }
                case 13: {
                    // adopted style sheets
                    remapIds(event.getData(), CollectionsKt.listOf("id"), idMap);

                    // styleIds holds bare numbers, so the remapping is done inline with the same
                    // allocate-on-first-sight rule, and the array is replaced with its order kept.
                    JsonArray styleIds = new JsonArray();
                    for (JsonElement styleId : event.getData().getAsJsonArray("styleIds")) {
                        Integer oldStyleId = styleId.getAsInt();
                        Integer newStyleId = styleIdMap.get(oldStyleId);
                        if (newStyleId == null) {
                            newStyleId = ViewIdCounter.nodeIdCounter.getValue().incrementAndGet();
                            styleIdMap.put(oldStyleId, newStyleId);
                        }
                        styleIds.add(newStyleId);
                    }
                    event.getData().add("styleIds", styleIds);

                    JsonElement styles = event.getData().get("styles");
                    // styles is optional; a missing or JSON-null value is skipped.
                    if (styles != null && !styles.isJsonNull()) {
                        for (JsonElement style : styles.getAsJsonArray()) {
                            remapIds(style.getAsJsonObject(), CollectionsKt.listOf("styleId"), styleIdMap);
                        }
                    }

                    payload = new RecordingEvent(ReplayEventType.IncrementalSnapshot.getValue(), convertedTimestamp,
                            event.getData(), -1L);
                    break;
                }
                case 14: {
                    // This case passes the data through without any remapping.
                    payload = new RecordingEvent(ReplayEventType.IncrementalSnapshot.getValue(), convertedTimestamp,
                            event.getData(), -1L);
                    break;
                }
                case 15: {
                    // selection ranges
                    for (JsonElement range : event.getData().getAsJsonArray("ranges")) {
                        // The start and end of each range are node ids and are mapped like other
                        // node references.
                        remapIds(range.getAsJsonObject(), CollectionsKt.listOf("start", "end"), idMap);
                    }

                    payload = new RecordingEvent(ReplayEventType.IncrementalSnapshot.getValue(), convertedTimestamp,
                            event.getData(), -1L);
                    break;
                }
                default: {
                    // Also reached for unknown sources. In this branch the event type already
                    // equals the incremental snapshot type, and the data passes through unchanged.
                    payload = new RecordingEvent(event.getType(), convertedTimestamp, event.getData(), -1L);
                    break;
                }
            }
            if (payload == null) {
                throw new InvalidSnapshotException();
            }
            return payload;
        }

        // An incremental event before the first full snapshot, or the first after reset(), fails
        // with its own exception type.
        if (event.getType() == ReplayEventType.IncrementalSnapshot.getValue()) {
            throw new IncrementalBeforeFullException();
        }
        // Any event that is neither a full nor an incremental snapshot ends here, whatever the
        // converter's state.
        throw new ReplayStateException("Unsupported event type: " + event.getType());
    }

    /**
     * Remaps id and rootId on the node and on every descendant through idMap, depth-first, so new
     * ids are allocated in document order. childNodes, when present, must be an array of objects,
     * or the casts throw.
     */
    public final void remapNodeIds(JsonObject node) {
        remapIds(node, CollectionsKt.listOf("id", "rootId"), idMap);
        if (node.has("childNodes")) {
            JsonArray children = node.getAsJsonArray("childNodes");
            int size = children.size();
            for (int index = 0; index < size; index++) {
                remapNodeIds(children.get(index).getAsJsonObject());
            }
        }
    }
}
