/* Stand-in for the wiki server's API (not available here): content of some types. */
package com.atlassian.confluence.search.v2.query;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.search.service.ContentTypeEnum;
import com.atlassian.confluence.search.v2.SearchQuery;
import java.util.Collection;

/**
 * Checked in memory here; the server searches its index by type.
 */
public class ContentTypeQuery implements SearchQuery {
    private final Collection<ContentTypeEnum> contentTypes;

    public ContentTypeQuery(Collection<ContentTypeEnum> contentTypes) {
        this.contentTypes = contentTypes;
    }

    @Override
    public boolean matches(ContentEntityObject content) {
        return contentTypes.stream().anyMatch(type -> type.getRepresentation().equals(content.getType()));
    }
}
