/* Stand-in for the wiki server's API (not available here): something the search index holds. */
package com.atlassian.bonnie;

public interface Searchable {
}
