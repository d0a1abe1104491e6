/* Stand-in for the wiki server's API (not available here): reads the server's own licence. */
package com.atlassian.confluence.license;

import com.atlassian.extras.api.confluence.ConfluenceLicense;

public interface LicenseService {
    ConfluenceLicense retrieve();
}
