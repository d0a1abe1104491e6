/* Stand-in for the wiki server's API (not available here): the host's own search-results work source (named for logging only). */
package com.atlassian.confluence.content.render.xhtml.migration.macro;

public class SearchResultsBatchWorkSource {
}
