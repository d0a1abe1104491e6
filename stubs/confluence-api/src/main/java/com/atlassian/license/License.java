/* Stand-in for the wiki server's API (not available here): the host's own licence. */
package com.atlassian.license;

import java.util.Date;

public interface License {
    LicenseType getLicenseType();

    int getPermittedClusteredNodes();

    String getSupportEntitlementNumber();

    int getUsers();

    Date getDateCreated();
}
