/* Stand-in for the wiki server's API (not available here): text of a message key. */
package com.atlassian.sal.api.message;

import java.io.Serializable;

public interface I18nResolver {
    String getText(String key, Serializable... arguments);
}
