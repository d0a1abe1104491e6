/* Stand-in for the wiki server's API (not available here): a page, blog post, draft or comment with a storage-format body. */
package com.atlassian.confluence.core;

import com.atlassian.bonnie.Searchable;
import com.atlassian.confluence.renderer.PageContext;
import java.util.Date;

public abstract class ContentEntityObject extends ConfluenceEntityObject implements Searchable, Cloneable {
    private String title;
    private String body;
    private Date lastModificationDate;
    private String versionComment;
    private int version = 1;

    public abstract String getType();

    public String getIdAsString() {
        return String.valueOf(getId());
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBodyAsString() {
        return body;
    }

    public void setBodyAsString(String body) {
        this.body = body;
    }

    /**
     * This is always a new XHTML body, whatever the content; the real entity returns its stored
     * body content.
     */
    public BodyContent getBodyContent() {
        return new BodyContent(BodyType.XHTML);
    }

    public Date getLastModificationDate() {
        return lastModificationDate;
    }

    public void setLastModificationDate(Date lastModificationDate) {
        this.lastModificationDate = lastModificationDate;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getVersionComment() {
        return versionComment;
    }

    public void setVersionComment(String versionComment) {
        this.versionComment = versionComment;
    }

    public PageContext toPageContext() {
        return new PageContext(this);
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
