/*
 * Gives exemptions the license that the global Atlassian license manager holds for one application
 * registry key.
 */
package net.customware.license.atlassian;

import com.atlassian.license.License;
import com.atlassian.license.LicenseManager;

public class DefaultLicenseContext implements LicenseContext {

    private String applicationRegistryKey;

    public DefaultLicenseContext(String applicationRegistryKey) {
        this.applicationRegistryKey = applicationRegistryKey;
    }

    @Override
    public License getLicense() {
        // Looks the license up on every call instead of caching it, so a key changed through the
        // setter takes effect on the next call.
        return LicenseManager.getInstance().getLicense(applicationRegistryKey);
    }

    public String getApplicationRegistryKey() {
        return applicationRegistryKey;
    }

    public void setApplicationRegistryKey(String applicationRegistryKey) {
        this.applicationRegistryKey = applicationRegistryKey;
    }
}
