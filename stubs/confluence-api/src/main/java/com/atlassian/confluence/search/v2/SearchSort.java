/* Stand-in for the wiki server's API (not available here): order of search results. */
package com.atlassian.confluence.search.v2;

public interface SearchSort {
}
