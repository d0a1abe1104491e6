/* Stand-in for the wiki server's API (not available here): context of one rendering. */
package com.atlassian.confluence.content.render.xhtml;

import com.atlassian.confluence.core.ContentEntityObject;

public interface ConversionContext {
    String getOutputType();

    ContentEntityObject getEntity();

    Object getProperty(String name);

    String getPropertyAsString(String name);

    void setProperty(String name, Object value);
}
