/*
 * Searches Confluence's index for blog posts, drafts, pages and comments that use the deck or card
 * macros, or the tab-group or tab macros. fetchUnmigrated pages through every deck or card match
 * in requests of up to 500. The two count methods each run a single one-result search and read its
 * unfiltered count. Every search object is built by reflection in createContentSearch, which picks
 * the ContentSearch constructor for the running Confluence major version.
 */
package net.customware.confluence.plugin.composition.admin.impl;

import com.atlassian.confluence.search.service.ContentTypeEnum;
import com.atlassian.confluence.search.v2.ContentSearch;
import com.atlassian.confluence.search.v2.DefaultSearchResults;
import com.atlassian.confluence.search.v2.ISearch;
import com.atlassian.confluence.search.v2.InvalidSearchException;
import com.atlassian.confluence.search.v2.SearchManager;
import com.atlassian.confluence.search.v2.SearchQuery;
import com.atlassian.confluence.search.v2.SearchResult;
import com.atlassian.confluence.search.v2.SearchResults;
import com.atlassian.confluence.search.v2.SearchSort;
import com.atlassian.confluence.search.v2.query.BooleanQuery;
import com.atlassian.confluence.search.v2.query.ContentTypeQuery;
import com.atlassian.confluence.search.v2.query.MacroUsageQuery;
import com.atlassian.confluence.util.GeneralUtil;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import net.customware.confluence.plugin.composition.admin.CloudMigrationItemsFetcher;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CloudMigrationItemsFetcherImpl implements CloudMigrationItemsFetcher {

    private static final Logger LOG = LoggerFactory.getLogger(CloudMigrationItemsFetcherImpl.class);

    /**
     * Content types that every query here is limited to; other types never match.
     */
    private static final Collection<ContentTypeEnum> TYPES_TO_SEARCH = Arrays.asList(ContentTypeEnum.BLOG,
            ContentTypeEnum.DRAFT,
            ContentTypeEnum.PAGE,
            ContentTypeEnum.COMMENT);
    private static final SearchQuery DECK_SEARCH_QUERY = new MacroUsageQuery("deck");
    private static final SearchQuery CARD_SEARCH_QUERY = new MacroUsageQuery("card");
    private static final SearchQuery TAB_GROUP_SEARCH_QUERY = new MacroUsageQuery("tab-group");
    private static final SearchQuery TAB_SEARCH_QUERY = new MacroUsageQuery("tab");

    /**
     * Matches items of the listed types that use deck or card, taken as content still to migrate.
     */
    private static final SearchQuery DECK_AND_CARD_SEARCH_QUERY = BooleanQuery.andQuery(
            BooleanQuery.orQuery(DECK_SEARCH_QUERY, CARD_SEARCH_QUERY),
            new ContentTypeQuery(TYPES_TO_SEARCH));

    /**
     * Matches items of the listed types that use tab-group or tab, counted as already migrated.
     */
    private static final SearchQuery TAB_GROUP_AND_TAB_SEARCH_QUERY = BooleanQuery.andQuery(
            BooleanQuery.orQuery(TAB_GROUP_SEARCH_QUERY, TAB_SEARCH_QUERY),
            new ContentTypeQuery(TYPES_TO_SEARCH));

    private final SearchManager searchManager;

    // The maximum results requested per search
    private static final int MAX_RESULTS = 500;
    private static final String ERROR_MESSAGE = "Error while generating search query via reflection";

    @Autowired
    public CloudMigrationItemsFetcherImpl(final SearchManager searchManager) {
        this.searchManager = searchManager;
    }

    @Override
    public List<SearchResult> fetchUnmigrated() {
        List<SearchResult> unmigratedPages = new ArrayList<>();
        // The offset advances by the size of each returned batch, for example to 500 after a first
        // full batch and to 1000 after a second, until the search reports its last page.
        int offset = 0;
        SearchResults search;
        do {
            try {
                ISearch searchCriteria = createContentSearch(DECK_AND_CARD_SEARCH_QUERY, offset,
                        MAX_RESULTS);
                search = searchManager.search(searchCriteria);
                List<SearchResult> batchedSearchResults = search.getAll();
                unmigratedPages.addAll(batchedSearchResults);
                offset += batchedSearchResults.size();
            } catch (InvalidSearchException e) {
                // On a failed search the results are replaced by an empty set, so the loop
                // condition still has a value to test, and items already gathered are kept.
                search = new DefaultSearchResults(Collections.emptyList(), 0);
                LOG.error("Error encountered while searching for pages with Deck & Cards macros to migrate", e);
            } catch (ReflectiveOperationException e) {
                search = new DefaultSearchResults(Collections.emptyList(), 0);
                LOG.error(ERROR_MESSAGE, e);
            }
        } while (!search.isLastPage());

        return unmigratedPages;
    }

    @Override
    public int fetchMigratedCount() {
        try {
            // Asks for at most one result because only getUnfilteredResultsCount is read, not the
            // result list.
            ISearch contentSearch = createContentSearch(TAB_GROUP_AND_TAB_SEARCH_QUERY, 0, 1);
            SearchResults searchResults = searchManager.search(contentSearch);
            return searchResults.getUnfilteredResultsCount();
        } catch (InvalidSearchException e) {
            LOG.error("Error encountered while searching for pages with Tab Group & Tab macros", e);
        } catch (ReflectiveOperationException e) {
            LOG.error(ERROR_MESSAGE, e);
        }
        // Any search or reflection failure is logged and counted as zero.
        return 0;
    }

    @Override
    public int fetchUnmigratedCount() {
        try {
            // Same single-result count as fetchMigratedCount, but over the deck and card query.
            ISearch contentSearch = createContentSearch(DECK_AND_CARD_SEARCH_QUERY, 0, 1);
            SearchResults searchResults = searchManager.search(contentSearch);
            return searchResults.getUnfilteredResultsCount();
        } catch (InvalidSearchException e) {
            LOG.error("Error encountered while searching for pages with Deck & Cards macros to migrate", e);
        } catch (ReflectiveOperationException e) {
            LOG.error(ERROR_MESSAGE, e);
        }
        return 0;
    }

    /**
     * True when the Confluence version string begins with the character 7, as in 7.13.0.
     */
    private boolean isConfluence7() {

        //checks whether running Confluence major version is 7.x
        return GeneralUtil.getVersionNumber()
                .startsWith("7");
    }

    private ISearch createContentSearch(SearchQuery searchQuery, int startOffset, int limit)
            throws ReflectiveOperationException {
        // The class is loaded by name and built through reflection because its constructor
        // signature depends on the Confluence version. Any lookup or instantiation error reaches
        // the callers as a ReflectiveOperationException, and they log it.
        Class<?> contentSearchClass = Class.forName(
                "com.atlassian.confluence.search.v2.ContentSearch");

        // In Confluence 7, ContentSearch takes an additional SearchFilter parameter
        if (isConfluence7()) {
            Class<?> searchFilterClass = Class.forName(
                    "com.atlassian.confluence.search.v2.SearchFilter");

            Constructor<?> constructor = contentSearchClass.getConstructor(
                    SearchQuery.class,
                    SearchSort.class,
                    searchFilterClass,
                    Integer.TYPE,
                    Integer.TYPE);

            // Sort and filter are both passed as null; startOffset and limit fill the two int
            // parameters.
            return (ContentSearch) constructor.newInstance(searchQuery, null, null, startOffset, limit);
        }

        // Other versions use the four-argument constructor, with no filter and a null sort.
        Constructor<?> constructor = contentSearchClass.getConstructor(SearchQuery.class, SearchSort.class,
                Integer.TYPE,
                Integer.TYPE);

        return (ContentSearch) constructor.newInstance(searchQuery, null, startOffset, limit);
    }
}
