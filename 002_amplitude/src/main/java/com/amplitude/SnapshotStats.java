/*
 * Counts render node tag names across a node tree into a shared map, but only while a static
 * logger is set and has debug logging on.
 */
package com.amplitude;

import com.amplitude.common.Logger.LogMode;

import java.util.Iterator;
import java.util.LinkedHashMap;

public abstract class SnapshotStats {
    public static SessionReplayLogger logger;
    public static int sampleCount;
    public static float sampleRate;
    public static int droppedCount;
    public static final LinkedHashMap counts = new LinkedHashMap();

    public static void countEvents(RenderNodeParent renderNodeParent) {
        SessionReplayLogger loggerBroker;
        // With no logger or with debug off, nothing is counted and no children are visited.
        if ((loggerBroker = logger) != null ? loggerBroker.isEnabled(LogMode.DEBUG) : false) {
            String tagName = renderNodeParent.getTagName();
            LinkedHashMap linkedHashMap = counts;
            // A tag seen for the first time gets an entry that starts at one, so a tag met three
            // times ends at three.
            if (linkedHashMap.containsKey(tagName)) {
                LogEntry logEntry = (LogEntry) linkedHashMap.get(tagName);
                logEntry.count++;
            } else {
                linkedHashMap.put(tagName, new LogEntry(tagName));
            }
            Iterator it = renderNodeParent.getChildren().iterator();
            while (it.hasNext()) {
                countEvents((RenderNodeParent) it.next());
            }
        }
    }
}
