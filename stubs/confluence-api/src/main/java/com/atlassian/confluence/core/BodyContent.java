/* Stand-in for the wiki server's API (not available here): body of a content entity. */
package com.atlassian.confluence.core;

public class BodyContent {
    private final BodyType bodyType;

    public BodyContent(BodyType bodyType) {
        this.bodyType = bodyType;
    }

    public BodyType getBodyType() {
        return bodyType;
    }
}
