/*
 * Converts events from an embedded recording into events that can be merged into the host
 * recording. A full snapshot is renumbered and wrapped as a mutation that attaches it under
 * parentId. Later incremental events have their node and style ids rewritten through the same
 * maps, and their timestamps shifted onto the host timeline. The maps, rootId, ready and
 * timeOffset are shared state across calls, so a full snapshot must come before any incremental
 * event. Results come back as Kotlin Result values: a converted event, or a failure for a dropped
 * viewport resize, an early incremental event or an unsupported type.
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
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;

public final class SnapshotConverter {
    /**
     * The host node under which the embedded document is attached.
     */
    public final int parentId;
    /**
     * Maps original node ids to renumbered ones. It is cleared on each full snapshot, so ids from
     * an earlier document are not reused.
     */
    public final LinkedHashMap idMap;
    /**
     * Style sheet ids get their own map, so style id 5 and node id 5 receive different new
     * numbers.
     */
    public final LinkedHashMap styleIdMap;
    /**
     * Stays -1 until the first full snapshot sets it to the renumbered document id.
     */
    public int rootId;
    public boolean ready;
    public final Gson gson;
    /**
     * The host-timeline instant that a full snapshot is stamped with; it starts at construction
     * time.
     */
    public long startTime;
    /**
     * How far the embedded clock is ahead of startTime; it is subtracted from every incremental
     * timestamp.
     */
    public long timeOffset;

    public SnapshotConverter(int parentId) {
        long currentTimeMillis = System.currentTimeMillis();
        this.parentId = parentId;
        this.idMap = new LinkedHashMap<>();
        this.styleIdMap = new LinkedHashMap<>();
        this.rootId = -1;
        // A fresh converter starts not ready, and resetState clears this again, so incremental
        // events are refused until the next full snapshot.
        this.ready = false;
        this.gson = new GsonBuilder().serializeNulls().create();
        this.startTime = currentTimeMillis;
    }

    /**
     * Restarts the timeline at the current time and clears readiness, but leaves the id maps alone
     * until the next full snapshot clears them.
     */
    public static void resetState(SnapshotConverter snapshotConverter) {
        snapshotConverter.startTime = System.currentTimeMillis();
        snapshotConverter.timeOffset = 0L;
        snapshotConverter.ready = false;
    }

    /**
     * Stamps rootId onto every non-Document node that lacks one, recursing through childNodes.
     * Nodes with no type field, and existing rootId values, are left as they are.
     */
    public static void setRootId(JsonObject jsonObject, int rootId) {
        if (jsonObject.has("type") && jsonObject.get("type").getAsInt() != NodeType.Document.getValue() && !jsonObject.has("rootId")) {
            jsonObject.addProperty("rootId", Integer.valueOf(rootId));
        }
        // Every childNodes element must be an object, because getAsJsonObject throws otherwise.
        if (jsonObject.has("childNodes") && (jsonObject.get("childNodes") instanceof JsonArray)) {
            JsonArray childNodes = jsonObject.getAsJsonArray("childNodes");
            int size = childNodes.size();
            for (int index = 0; index < size; index++) {
                JsonObject child = childNodes.get(index).getAsJsonObject();
                setRootId(child, rootId);
            }
        }
    }

    /** Replaces each listed id with a fresh one, reusing the mapping already made for it. */
    public static void remapIds(JsonObject jsonObject, List list, Map map) {
        // The object is edited in place. Keys that are absent or JSON null are skipped, and a
        // non-numeric value throws.
        for (String key : (List<String>) list) {
            if (jsonObject.has(key) && !jsonObject.get(key).isJsonNull()) {
                Integer originalId = jsonObject.get(key).getAsNumber().intValue();
                Object nextId = map.get(originalId);
                // New numbers come from the shared counter, so they keep rising across documents.
                // For example, with the counter at 10, id 1 becomes 11 and a later id 1 also
                // becomes 11.
                if (nextId == null) {
                    nextId = ((AtomicInteger) DigestHolder.digest.getValue()).incrementAndGet();
                    map.put(originalId, nextId);
                }
                jsonObject.addProperty(key, Integer.valueOf(((Number) nextId).intValue()));
            }
        }
    }

    /**
     * Dispatches on the event type: full snapshot, incremental after a full snapshot, early
     * incremental, or anything else. JSON access errors, such as a missing node, throw instead of
     * returning a failure.
     */
    public final Object convertEvent(EmbeddedEvent embeddedEvent) {
        if (embeddedEvent.getType() == EventType.FullSnapshot.getValue()) {
            // Clearing first means every id in the new document gets a fresh number.
            this.idMap.clear();
            this.styleIdMap.clear();
            JsonObject node = embeddedEvent.getData().getAsJsonObject("node");
            // Renumbering happens before id is read, so rootId holds the new id, not the embedded
            // one.
            remapNodeIds(node);
            this.rootId = node.get("id").getAsInt();
            setRootId(node, this.rootId);
            // The full snapshot is attached as an iframe mutation below parentId.
            JsonObject add = new JsonObject();
            add.addProperty("parentId", Integer.valueOf(this.parentId));
            add.add("node", node);
            JsonObject incremental = new JsonObject();
            incremental.addProperty("source", Integer.valueOf(IncrementalSource.Mutation.getValue()));
            JsonArray adds = new JsonArray();
            adds.add(add);
            incremental.add("adds", adds);
            incremental.add("removes", new JsonArray());
            incremental.add("texts", new JsonArray());
            incremental.add("attributes", new JsonArray());
            incremental.addProperty("isAttachIframe", Boolean.TRUE);
            // The attach event is stamped with startTime. For example, startTime 1000 and a
            // snapshot at 5000 give a timeOffset of 4000.
            long start = this.startTime;
            this.timeOffset = embeddedEvent.getTimestamp() - start;
            RecordedEvent converted = new RecordedEvent(EventType.IncrementalSnapshot.getValue(), start, incremental, -1L);
            // Readiness is set only after the snapshot was converted without throwing.
            this.ready = true;
            return Result.constructor_impl(converted);
        }
        EventType incrementalType = EventType.IncrementalSnapshot;
        if (this.ready && embeddedEvent.getType() == incrementalType.getValue()) {
            int sourceValue = embeddedEvent.getData().get("source").getAsInt();
            // An unknown source value yields null, which becomes case -1 and so reaches the
            // default branch.
            IncrementalSource source = (IncrementalSource) IncrementalSource.valueMap().get(sourceValue);
            // Continuing the example, an incremental event at 5250 becomes 1250 on the host
            // timeline.
            long timestamp = embeddedEvent.getTimestamp() - this.timeOffset;
            RecordedEvent converted;
            // Case numbers come from IncrementalSourceSwitchMap; sources it does not list map to 0
            // and fall to the default branch.
            switch (source == null ? -1 : IncrementalSourceSwitchMap.$SwitchMap$com$amplitude$IncrementalSource[source.ordinal()]) {
                // Mutation: each added entry has its link ids renumbered and its node subtree
                // renumbered and stamped with rootId. Removes, attribute changes and text changes
                // have their ids renumbered. The edited data is reused as the payload.
                case 1: {
                    JsonArray adds = embeddedEvent.getData().getAsJsonArray("adds");
                    JsonArray removes = embeddedEvent.getData().getAsJsonArray("removes");
                    JsonArray attributes = embeddedEvent.getData().getAsJsonArray("attributes");
                    JsonArray texts = embeddedEvent.getData().getAsJsonArray("texts");
                    for (JsonElement element : adds) {
                        JsonObject add = element.getAsJsonObject();
                        remapIds(add, CollectionsKt.listOf(new String[]{"parentId", "nextId", "previousId"}), this.idMap);
                        JsonObject node = element.getAsJsonObject().get("node").getAsJsonObject();
                        remapNodeIds(node);
                        setRootId(node, this.rootId);
                    }
                    for (JsonElement element : removes) {
                        remapIds(element.getAsJsonObject(), CollectionsKt.listOf(new String[]{"parentId", "id"}), this.idMap);
                    }
                    for (JsonElement element : attributes) {
                        remapIds(element.getAsJsonObject(), CollectionsKt.listOf("id"), this.idMap);
                    }
                    for (JsonElement element : texts) {
                        remapIds(element.getAsJsonObject(), CollectionsKt.listOf("id"), this.idMap);
                    }
                    converted = new RecordedEvent(EventType.IncrementalSnapshot.getValue(), timestamp, embeddedEvent.getData(), -1L);
                    break;
                }
                // Drag, touch move and mouse move: every entry in positions carries a node id to
                // renumber.
                case 2:
                case 3:
                case 4: {
                    for (JsonElement element : embeddedEvent.getData().getAsJsonArray("positions")) {
                        remapIds(element.getAsJsonObject(), CollectionsKt.listOf("id"), this.idMap);
                    }
                    converted = new RecordedEvent(EventType.IncrementalSnapshot.getValue(), timestamp, embeddedEvent.getData(), -1L);
                    break;
                }
                // Viewport resize is dropped, because the host view sets its own size; it turns
                // into a ViewportResizeException failure below.
                case 5:
                    converted = null;
                    break;
                // Media interaction, mouse interaction, input, scroll and canvas mutation each
                // carry one top-level node id.
                case 6:
                case 7:
                case 8:
                case 9:
                case 10: {
                    remapIds(embeddedEvent.getData(), CollectionsKt.listOf("id"), this.idMap);
                    converted = new RecordedEvent(incrementalType.getValue(), timestamp, embeddedEvent.getData(), -1L);
                    break;
                }
                // Style declaration and style sheet rule carry both a node id and a style id, each
                // renumbered through its own map.
                case 11:
                case 12: {
                    remapIds(embeddedEvent.getData(), CollectionsKt.listOf("id"), this.idMap);
                    remapIds(embeddedEvent.getData(), CollectionsKt.listOf("styleId"), this.styleIdMap);
                    converted = new RecordedEvent(incrementalType.getValue(), timestamp, embeddedEvent.getData(), -1L);
                    break;
                }
                // Font events carry no ids and pass through with only the timestamp shifted.
                case 13: {
                    converted = new RecordedEvent(incrementalType.getValue(), timestamp, embeddedEvent.getData(), -1L);
                    break;
                }
                // Selection ranges refer to nodes by start and end, so both are renumbered as node
                // ids.
                case 14: {
                    for (JsonElement element : embeddedEvent.getData().getAsJsonArray("ranges")) {
                        remapIds(element.getAsJsonObject(), CollectionsKt.listOf(new String[]{"start", "end"}), this.idMap);
                    }
                    converted = new RecordedEvent(EventType.IncrementalSnapshot.getValue(), timestamp, embeddedEvent.getData(), -1L);
                    break;
                }
                // The data passes through unchanged apart from the shifted timestamp.
                default: {
                    converted = new RecordedEvent(embeddedEvent.getType(), timestamp, embeddedEvent.getData(), -1L);
                    break;
                }
            }
            // Only the viewport-resize case leaves converted null.
            if (converted == null) {
                return Result.constructor_impl(ResultKt.createFailure(new ViewportResizeException()));
            }
            return Result.constructor_impl(converted);
        }
        // An incremental event that arrives before any full snapshot, or after resetState, is
        // refused, because its ids could not be mapped.
        if (embeddedEvent.getType() == EventType.IncrementalSnapshot.getValue()) {
            return Result.constructor_impl(ResultKt.createFailure(new IncrementalBeforeFullException()));
        }
        // Any other type, such as meta or custom events, is reported with its numeric type.
        return Result.constructor_impl(ResultKt.createFailure(new CustomMessageException("Unsupported event type: " + embeddedEvent.getType())));
    }

    /**
     * Renumbers id and rootId on this node and on every descendant, depth-first through
     * childNodes.
     */
    public final void remapNodeIds(JsonObject jsonObject) {
        remapIds(jsonObject, CollectionsKt.listOf(new String[]{"id", "rootId"}), this.idMap);
        if (jsonObject.has("childNodes")) {
            JsonArray childNodes = jsonObject.getAsJsonArray("childNodes");
            int size = childNodes.size();
            for (int index = 0; index < size; index++) {
                JsonObject child = childNodes.get(index).getAsJsonObject();
                remapNodeIds(child);
            }
        }
    }
}
