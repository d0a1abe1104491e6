/* Stand-in for the wiki server's API (not available here): a blog post. */
package com.atlassian.confluence.pages;

import com.atlassian.confluence.core.ContentEntityObject;

public class BlogPost extends ContentEntityObject {
    @Override
    public String getType() {
        return "blogpost";
    }
}
