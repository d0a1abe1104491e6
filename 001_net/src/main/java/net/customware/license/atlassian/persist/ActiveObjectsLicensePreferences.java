/*
 * Backs a java.util.prefs preferences node with license-registry rows. Each put, get and remove
 * turns the key into a reference id built from the node's absolute path and passes it to the
 * LicenseRegistryEntityManager. Child nodes receive the same manager, so a whole preferences tree
 * stores into one registry.
 */
package net.customware.license.atlassian.persist;

import java.util.prefs.AbstractPreferences;

import net.customware.license.support.util.AbstractLicensePreferences;

public class ActiveObjectsLicensePreferences extends AbstractLicensePreferences {

    protected final LicenseRegistryEntityManager licenseManager;

    public ActiveObjectsLicensePreferences(LicenseRegistryEntityManager licenseManager) {
        this.licenseManager = licenseManager;
    }

    public ActiveObjectsLicensePreferences(AbstractLicensePreferences parent, String name, LicenseRegistryEntityManager licenseManager) {
        super(parent, name);
        this.licenseManager = licenseManager;
    }

    protected LicenseRegistryEntityManager getLicenseManager() {
        return licenseManager;
    }

    public String getFullPath(String key) {
        return "java.util.prefs:" + absolutePath() + "//" + key;
    }

    @Override
    protected void putSpi(String key, String value) {
        licenseManager.installLicense(getFullPath(key), value);
    }

    @Override
    protected String getSpi(String key) {
        LicenseRegistry license = licenseManager.getLicense(getFullPath(key));
        return license.getContent();
    }

    @Override
    protected void removeSpi(String key) {
        licenseManager.uninstallLicense(getFullPath(key));
    }

    @Override
    protected AbstractPreferences childSpi(String name) {
        // The child shares this node's manager, so its keys land in the same table under its own
        // longer path.
        return new ActiveObjectsLicensePreferences(this, name, licenseManager);
    }

}
