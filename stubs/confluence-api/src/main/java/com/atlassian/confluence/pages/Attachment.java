/* Stand-in for the wiki server's API (not available here): an attached file: its download path and contents. */
package com.atlassian.confluence.pages;

import com.atlassian.confluence.core.ConfluenceEntityObject;
import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class Attachment extends ConfluenceEntityObject {
    private final String downloadPath;
    private final byte[] contents;

    public Attachment(String downloadPath, byte[] contents) {
        this.downloadPath = downloadPath;
        this.contents = contents.clone();
    }

    public String getDownloadPathWithoutVersion() {
        return downloadPath;
    }

    public InputStream getContentsAsStream() {
        return new ByteArrayInputStream(contents);
    }
}
