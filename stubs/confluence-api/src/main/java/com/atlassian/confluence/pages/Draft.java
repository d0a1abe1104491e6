/* Stand-in for the wiki server's API (not available here): an unpublished draft with its page version. */
package com.atlassian.confluence.pages;

import com.atlassian.confluence.core.ContentEntityObject;

public class Draft extends ContentEntityObject {
    private int pageVersion;

    @Override
    public String getType() {
        return "draft";
    }

    public int getPageVersion() {
        return pageVersion;
    }

    public void setPageVersion(int pageVersion) {
        this.pageVersion = pageVersion;
    }
}
