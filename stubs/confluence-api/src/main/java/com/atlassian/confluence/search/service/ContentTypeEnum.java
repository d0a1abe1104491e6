/* Stand-in for the wiki server's API (not available here): kinds of content to search. */
package com.atlassian.confluence.search.service;

public enum ContentTypeEnum {
    BLOG, DRAFT, PAGE, COMMENT
}
