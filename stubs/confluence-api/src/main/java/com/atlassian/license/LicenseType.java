/* Stand-in for the wiki server's API (not available here): kind of the host's licence. */
package com.atlassian.license;

public class LicenseType {
    private final String niceName;

    public LicenseType(String niceName) {
        this.niceName = niceName;
    }

    public String getNiceName() {
        return niceName;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LicenseType && niceName.equals(((LicenseType) o).niceName);
    }

    @Override
    public int hashCode() {
        return niceName.hashCode();
    }
}
