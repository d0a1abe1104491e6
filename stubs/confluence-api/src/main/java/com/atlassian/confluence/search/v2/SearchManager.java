/* Stand-in for the wiki server's API (not available here): runs searches over the content the content store holds and loads the entities found. */
package com.atlassian.confluence.search.v2;

import com.atlassian.bonnie.Searchable;
import com.atlassian.confluence.content.CustomContentManager;
import com.atlassian.confluence.core.ContentEntityObject;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

public class SearchManager {
    private final CustomContentManager contentManager;

    public SearchManager(CustomContentManager contentManager) {
        this.contentManager = contentManager;
    }

    public SearchResults search(ISearch search) throws InvalidSearchException {
        if (!(search instanceof ContentSearch)) {
            throw new InvalidSearchException("Unsupported search: " + search);
        }
        ContentSearch contentSearch = (ContentSearch) search;
        // The search's sort is ignored here, so hits always come in ascending id order; the real
        // search manager orders them by the sort it is given.
        List<SearchResult> hits = contentManager.getAll().stream()
                .filter(contentSearch.getQuery()::matches)
                .sorted(Comparator.comparingLong(ContentEntityObject::getId))
                .map(content -> (SearchResult) new Hit(content.getId()))
                .collect(Collectors.toList());
        int from = Math.min(contentSearch.getStartOffset(), hits.size());
        int to = Math.min(from + contentSearch.getLimit(), hits.size());
        List<SearchResult> page = hits.subList(from, to);
        return new DefaultSearchResults(page, hits.size()) {
            @Override
            public boolean isLastPage() {
                return to >= hits.size();
            }
        };
    }

    public List<Searchable> convertToEntities(SearchResults results, EntityVersionPolicy policy) {
        return results.getAll().stream().map(hit -> (Searchable) contentManager.getById(((Hit) hit).id)).collect(Collectors.toList());
    }

    public enum EntityVersionPolicy {
        LATEST_VERSION
    }

    private static final class Hit implements SearchResult {
        private final long id;

        private Hit(long id) {
            this.id = id;
        }
    }
}
