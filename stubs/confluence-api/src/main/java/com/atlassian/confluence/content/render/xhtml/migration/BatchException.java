/* Stand-in for the wiki server's API (not available here): the failures of one batch. */
package com.atlassian.confluence.content.render.xhtml.migration;

import java.util.List;

public class BatchException extends Exception {
    private final List<Exception> batchExceptions;

    public BatchException(List<Exception> batchExceptions) {
        this.batchExceptions = batchExceptions;
    }

    public List<Exception> getBatchExceptions() {
        return batchExceptions;
    }
}
