/* Stand-in for the wiki server's API (not available here): a page. */
package com.atlassian.confluence.pages;

import com.atlassian.confluence.core.ContentEntityObject;

public class Page extends ContentEntityObject {
    @Override
    public String getType() {
        return "page";
    }
}
