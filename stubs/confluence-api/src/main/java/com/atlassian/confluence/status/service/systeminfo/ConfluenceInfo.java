/* Stand-in for the wiki server's API (not available here): identity of the server (server id, support entitlement number of its licence). */
package com.atlassian.confluence.status.service.systeminfo;

public class ConfluenceInfo {
    private final String serverId;
    private final String supportEntitlementNumber;

    public ConfluenceInfo(String serverId, String supportEntitlementNumber) {
        this.serverId = serverId;
        this.supportEntitlementNumber = supportEntitlementNumber;
    }

    public String getServerId() {
        return serverId;
    }

    public String getSupportEntitlementNumber() {
        return supportEntitlementNumber;
    }
}
