/* Stand-in for the wiki server's API (not available here): one page of search hits. */
package com.atlassian.confluence.search.v2;

import java.util.List;

public interface SearchResults {
    List<SearchResult> getAll();

    int getUnfilteredResultsCount();

    boolean isLastPage();
}
