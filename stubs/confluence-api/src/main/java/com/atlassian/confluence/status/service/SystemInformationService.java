/* Stand-in for the wiki server's API (not available here): system information of the server. */
package com.atlassian.confluence.status.service;

public interface SystemInformationService {
}
