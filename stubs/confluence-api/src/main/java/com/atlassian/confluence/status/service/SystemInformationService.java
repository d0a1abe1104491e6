/* Stand-in for the wiki server's API (not available here): system information of the server. */
package com.atlassian.confluence.status.service;

import com.atlassian.confluence.status.service.systeminfo.ConfluenceInfo;

public interface SystemInformationService {
    ConfluenceInfo getConfluenceInfo();
}
