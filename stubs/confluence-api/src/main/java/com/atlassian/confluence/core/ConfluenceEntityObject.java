/* Stand-in for the wiki server's API (not available here): a stored entity with an id. */
package com.atlassian.confluence.core;

public class ConfluenceEntityObject {
    private long id;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
