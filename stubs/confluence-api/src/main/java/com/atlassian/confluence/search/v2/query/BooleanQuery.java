/* Stand-in for the wiki server's API (not available here): all-of / any-of combination of queries. */
package com.atlassian.confluence.search.v2.query;

import com.atlassian.confluence.search.v2.SearchQuery;
import java.util.List;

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
}
