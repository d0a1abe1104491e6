/* Stand-in for the wiki server's API (not available here): work done on each item of a batch. */
package com.atlassian.confluence.content.render.xhtml.migration;

public interface BatchTask<T> {
    boolean apply(T item, int index, int batchSize) throws Exception;
}
