/* Stand-in for the wiki server's API (not available here): a search query; matches tells whether a piece of content fits it. */
package com.atlassian.confluence.search.v2;

import com.atlassian.confluence.core.ContentEntityObject;

public interface SearchQuery {
    boolean matches(ContentEntityObject content);
}
