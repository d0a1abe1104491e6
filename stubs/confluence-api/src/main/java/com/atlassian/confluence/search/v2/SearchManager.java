/* Stand-in for the wiki server's API (not available here): runs searches and loads the entities found. */
package com.atlassian.confluence.search.v2;

import com.atlassian.bonnie.Searchable;
import java.util.List;

public interface SearchManager {
    SearchResults search(ISearch search) throws InvalidSearchException;

    List<Searchable> convertToEntities(SearchResults results, EntityVersionPolicy policy);

    enum EntityVersionPolicy {
        LATEST_VERSION
    }
}
