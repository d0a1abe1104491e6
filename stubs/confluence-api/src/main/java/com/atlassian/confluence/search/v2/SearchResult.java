/* Stand-in for the wiki server's API (not available here): one search hit. */
package com.atlassian.confluence.search.v2;

public interface SearchResult {
}
