/* Stand-in for the wiki server's API (not available here): all-of / any-of combination of queries. */
package com.atlassian.confluence.search.v2.query;

import com.atlassian.confluence.search.v2.SearchQuery;
import com.atlassian.confluence.core.ContentEntityObject;
import java.util.List;

/**
 * Evaluated in memory here; the server's queries have no matches method and run in its index.
 */
public class BooleanQuery implements SearchQuery {
    private final boolean and;
    private final List<SearchQuery> queries;

    private BooleanQuery(boolean and, SearchQuery... queries) {
        this.and = and;
        this.queries = List.of(queries);
    }

    public static BooleanQuery andQuery(SearchQuery... queries) {
        return new BooleanQuery(true, queries);
    }

    public static BooleanQuery orQuery(SearchQuery... queries) {
        return new BooleanQuery(false, queries);
    }

    @Override
    public boolean matches(ContentEntityObject content) {
        return and ? queries.stream().allMatch(q -> q.matches(content)) : queries.stream().anyMatch(q -> q.matches(content));
    }
}
