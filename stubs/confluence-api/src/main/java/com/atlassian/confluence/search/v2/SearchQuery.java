/* Stand-in for the wiki server's API (not available here): a search query. */
package com.atlassian.confluence.search.v2;

public interface SearchQuery {
}
