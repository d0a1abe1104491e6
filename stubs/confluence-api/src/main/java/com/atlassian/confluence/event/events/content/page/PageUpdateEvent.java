/* Stand-in for the wiki server's API (not available here): a page got a new version. */
package com.atlassian.confluence.event.events.content.page;

import com.atlassian.confluence.core.ContentEntityObject;

public class PageUpdateEvent {
    private final ContentEntityObject newContent;
    private final ContentEntityObject oldContent;

    public PageUpdateEvent(ContentEntityObject newContent, ContentEntityObject oldContent) {
        this.newContent = newContent;
        this.oldContent = oldContent;
    }

    public ContentEntityObject getNew() {
        return newContent;
    }

    public ContentEntityObject getOld() {
        return oldContent;
    }
}
