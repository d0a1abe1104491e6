/* Stand-in for the wiki server's API (not available here): a user. */
package com.atlassian.confluence.user;

public interface ConfluenceUser {
    String getFullName();
}
