/*
 * Hands out fixed-size slices of a search result list as batches of content entities, for use by
 * concurrent batch runners. Each getBatch call atomically claims the next offset range, converts
 * those results to their latest entity versions and keeps only content whose body is XHTML. Calls
 * past the end return an empty list.
 */
package net.customware.confluence.plugin.composition.admin.impl;

import com.atlassian.bonnie.Searchable;
import com.atlassian.confluence.content.render.xhtml.migration.BatchableWorkSource;
import com.atlassian.confluence.content.render.xhtml.migration.macro.SearchResultsBatchWorkSource;
import com.atlassian.confluence.core.BodyType;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.search.v2.DefaultSearchResults;
import com.atlassian.confluence.search.v2.SearchManager;
import com.atlassian.confluence.search.v2.SearchResult;
import com.atlassian.util.concurrent.atomic.AtomicInteger;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExSearchResultsBatchWorkSource implements BatchableWorkSource<ContentEntityObject>
{
    /**
     * Shared cursor into searchResults; it is advanced by compare-and-set so concurrent callers
     * never claim the same range.
     */
    private AtomicInteger offset = new AtomicInteger();
    private final int batchSize;
    private static final Logger log = LoggerFactory.getLogger(SearchResultsBatchWorkSource.class);

    private final SearchManager searchManager;
    private final List<SearchResult> searchResults;
    /**
     * Non-XHTML content and non-content entities map to null; getBatch leaves them out.
     */
    private Function<Searchable, ContentEntityObject> searchableToCEOTransformer = from ->
            from instanceof ContentEntityObject && ((ContentEntityObject) from).getBodyContent().getBodyType().equals(BodyType.XHTML)
                    ? (ContentEntityObject) from
                    : null;

    public ExSearchResultsBatchWorkSource(SearchManager searchManager, List<SearchResult> results, int batchSize)
    {

        this.batchSize = batchSize;
        this.searchManager = searchManager;
        this.searchResults = results;
    }

    @Override
    public List<ContentEntityObject> getBatch()
    {
        int oldOffset;
        int newOffset;
        do
        {
            oldOffset = offset.get();
        } while(!offset.compareAndSet(oldOffset, (newOffset = oldOffset + batchSize)));

        if(oldOffset >= searchResults.size())
        {
            return Collections.emptyList();
        }
        else
        {
            // With 250 results and a batch size of 100, the third call claims 200 to 300 and is
            // trimmed to 200 to 250.
            int endIndex = Math.min(newOffset, searchResults.size());
            final List<Searchable> searchables = searchManager.convertToEntities(
                    new DefaultSearchResults(
                            searchResults.subList(oldOffset, endIndex),
                            batchSize
                    ),
                    SearchManager.EntityVersionPolicy.LATEST_VERSION
            );

            // Entities that failed to load, and those the transformer maps to null, are dropped,
            // so a batch can be shorter than its slice.
            return searchables.stream()
                    .filter(Objects::nonNull)
                    .map(searchableToCEOTransformer)
                    .filter(Objects::nonNull)
                    .collect(Collectors.toList());
        }
    }

    public boolean hasMoreBatches()
    {
        return offset.get() < searchResults.size();
    }

    @Override
    public int numberOfBatches()
    {
        // Always one more than the number of full batches: 250 results with size 100 gives 3, and
        // 200 results also gives 3, with the last call returning an empty list. batchSize must be
        // nonzero.
        return searchResults.size() / batchSize + 1;
    }

    public void reset(final int totalProcessedBatches)
    {
        // The argument is ignored; the cursor always restarts at the first result.
        offset.set(0);
    }

    public int getTotalSize()
    {
        return searchResults.size();
    }
}
