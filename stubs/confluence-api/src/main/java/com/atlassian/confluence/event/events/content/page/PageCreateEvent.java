/* Stand-in for the wiki server's API (not available here): a page was created. */
package com.atlassian.confluence.event.events.content.page;

import com.atlassian.confluence.core.ContentEntityObject;

public class PageCreateEvent {
    private final ContentEntityObject content;

    public PageCreateEvent(ContentEntityObject content) {
        this.content = content;
    }

    public ContentEntityObject getContent() {
        return content;
    }
}
