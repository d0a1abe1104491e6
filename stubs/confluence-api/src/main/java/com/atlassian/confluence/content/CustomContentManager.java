/* Stand-in for the wiki server's API (not available here): content manager of the host. */
package com.atlassian.confluence.content;

import com.atlassian.confluence.core.ContentEntityManager;

public interface CustomContentManager extends ContentEntityManager {
}
