/*
 * Walks a view-node tree depth-first and counts each tag name in a shared, insertion-ordered map,
 * but only while a debug-level logger is set. The first time a tag is seen it gets a new
 * SessionCounter. Each later sighting of that tag increments the counter's sequence.
 */
package com.amplitude;

import com.amplitude.common.Logger;

import java.util.LinkedHashMap;
import java.util.List;

public abstract class EventLogger {
    public static LoggerWrapper logger;
    public static final LinkedHashMap eventCounts = new LinkedHashMap<>();
    public static int maxDepth;
    public static int totalCount;
    public static float scale;

    public static void recordTree(ViewNode viewNode) {
        boolean isLoggable;
        LoggerWrapper loggerWrapper = logger;
        // A null logger counts as not loggable, so the whole walk is skipped rather than failing.
        if (loggerWrapper != null) {
            isLoggable = loggerWrapper.isLoggable(Logger.LogMode.DEBUG);
        } else {
            isLoggable = false;
        }
        if (isLoggable) {
            String tagName = viewNode.getTagName();
            viewNode.getAttributes();
            LinkedHashMap linkedHashMap = eventCounts;
            // Counters are keyed by tag name, so nodes that share a tag share one counter.
            if (linkedHashMap.containsKey(tagName)) {
                SessionCounter sessionCounter = (SessionCounter) linkedHashMap.get(tagName);
                sessionCounter.lastTime = sessionCounter.lastTime;
                sessionCounter.sequence++;
            } else {
                linkedHashMap.put(tagName, new SessionCounter(tagName));
            }
            // Children are visited after their parent, in list order, so counters are created in
            // pre-order.
            for (ViewNode child : (List<ViewNode>) viewNode.getChildren()) {
                recordTree(child);
            }
        }
    }
}
