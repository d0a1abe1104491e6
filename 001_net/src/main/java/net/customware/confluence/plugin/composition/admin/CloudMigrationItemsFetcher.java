/*
 * Declares a lookup of unmigrated search results and counts of migrated and unmigrated items.
 */
package net.customware.confluence.plugin.composition.admin;

import com.atlassian.confluence.search.v2.SearchResult;

import java.util.List;

public interface CloudMigrationItemsFetcher {

    List<SearchResult> fetchUnmigrated();

    int fetchMigratedCount();

    int fetchUnmigratedCount();
}
