/*
 * Deprecated subclass in the prefs package. Its constructors pass their arguments straight
 * through, and it narrows getLicenseManager to the LicenseManager type.
 */
package net.customware.license.atlassian.prefs;

import net.customware.license.atlassian.ao.manager.LicenseManager;
import net.customware.license.atlassian.persist.LicenseRegistryEntityManager;
import net.customware.license.support.util.AbstractLicensePreferences;

@Deprecated
public class ActiveObjectsLicensePreferences extends net.customware.license.atlassian.persist.ActiveObjectsLicensePreferences {

    public ActiveObjectsLicensePreferences(LicenseRegistryEntityManager licenseManager) {
        super(licenseManager);
    }

    public ActiveObjectsLicensePreferences(AbstractLicensePreferences parent, String name, LicenseRegistryEntityManager licenseManager) {
        super(parent, name, licenseManager);
    }

    /**
     * The cast succeeds only if the manager given to the constructor is a LicenseManager; any
     * other LicenseRegistryEntityManager makes this call throw ClassCastException.
     */
    @Override
	protected LicenseManager getLicenseManager() {
		return (LicenseManager) super.getLicenseManager();
	}

}
