/* Stand-in for the wiki server's API (not available here): the server's own licence. */
package com.atlassian.extras.api.confluence;

public interface ConfluenceLicense {
    int getMaximumNumberOfUsers();
}
