/* Stand-in for the wiki server's API (not available here): the host's content store, kept in memory. Saving with an original version
 * keeps that original as a historical version and makes the saved content the next version. */
package com.atlassian.confluence.content;

import com.atlassian.confluence.core.ContentEntityManager;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.core.DefaultSaveContext;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class CustomContentManager implements ContentEntityManager {
    private final Map<Long, ContentEntityObject> current = new ConcurrentHashMap<>();
    private final Map<Long, List<ContentEntityObject>> history = new ConcurrentHashMap<>();

    @Override
    public void saveContentEntity(ContentEntityObject content, ContentEntityObject originalVersion, DefaultSaveContext saveContext) {
        history.computeIfAbsent(content.getId(), id -> new CopyOnWriteArrayList<>()).add(originalVersion);
        content.setVersion(originalVersion.getVersion() + 1);
        current.put(content.getId(), content);
    }

    @Override
    public void saveContentEntity(ContentEntityObject content, DefaultSaveContext saveContext) {
        current.put(content.getId(), content);
    }

    public ContentEntityObject getById(long id) {
        return current.get(id);
    }

    public List<ContentEntityObject> getAll() {
        return new ArrayList<>(current.values());
    }

    public List<ContentEntityObject> getVersionHistory(long id) {
        return history.getOrDefault(id, List.of());
    }
}
