/* Stand-in for the wiki server's API (not available here): saves content versions. */
package com.atlassian.confluence.core;

public interface ContentEntityManager {
    void saveContentEntity(ContentEntityObject content, ContentEntityObject originalVersion, DefaultSaveContext saveContext);

    void saveContentEntity(ContentEntityObject content, DefaultSaveContext saveContext);
}
