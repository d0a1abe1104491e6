/* Stand-in for the wiki server's API (not available here): items handed out in batches. */
package com.atlassian.confluence.content.render.xhtml.migration;

import java.util.List;

public interface BatchableWorkSource<T> {
    List<T> getBatch();

    int numberOfBatches();
}
