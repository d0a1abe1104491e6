/* Stand-in for the wiki server's API (not available here): search hits; the last page once it holds all unfiltered results. */
package com.atlassian.confluence.search.v2;

import java.util.List;

public class DefaultSearchResults implements SearchResults {
    private final List<SearchResult> results;
    private final int unfilteredResultsCount;

    public DefaultSearchResults(List<SearchResult> results, int unfilteredResultsCount) {
        this.results = results;
        this.unfilteredResultsCount = unfilteredResultsCount;
    }

    @Override
    public List<SearchResult> getAll() {
        return results;
    }

    @Override
    public int getUnfilteredResultsCount() {
        return unfilteredResultsCount;
    }

    @Override
    public boolean isLastPage() {
        return results.size() >= unfilteredResultsCount;
    }
}
