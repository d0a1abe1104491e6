/* Stand-in for the wiki server's API (not available here): a comment. */
package com.atlassian.confluence.pages;

import com.atlassian.confluence.core.ContentEntityObject;

public class Comment extends ContentEntityObject {
    @Override
    public String getType() {
        return "comment";
    }
}
