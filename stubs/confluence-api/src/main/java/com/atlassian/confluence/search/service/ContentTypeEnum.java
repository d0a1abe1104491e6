/* Stand-in for the wiki server's API (not available here): kinds of content to search, with the content type each stands for. */
package com.atlassian.confluence.search.service;

public enum ContentTypeEnum {
    /**
     * Only these four kinds here; the real enum lists more.
     */
    BLOG("blogpost"), DRAFT("draft"), PAGE("page"), COMMENT("comment");

    private final String representation;

    ContentTypeEnum(String representation) {
        this.representation = representation;
    }

    public String getRepresentation() {
        return representation;
    }
}
