/*
 * Subclasses supply the plug-in's own licence details, while this layer answers the context
 * questions from the host's licence manager. It also chooses, on every call, where licence keys
 * are read and written.
 */
package net.customware.license.confluence;

import com.atlassian.license.License;
import com.atlassian.license.LicenseManager;
import com.atlassian.license.LicenseType;
import java.util.prefs.Preferences;
import net.customware.license.atlassian.AtlassianLicenseParam;
import net.customware.license.atlassian.LicenseContext;
import net.customware.license.atlassian.persist.ActiveObjectsLicensePreferences;
import net.customware.license.atlassian.persist.LicenseRegistryEntityManager;
import net.customware.license.atlassian.restriction.SupportEntitlementNumberRestriction;

/**
 * Licence parameters of a plug-in on the wiki server. They are also the restrictions' context: the
 * server's own licence (registry key "CONF"). A licence is tied to one server by its Support
 * Entitlement Number, when it names one. Once the plug-in's licence store is set, the installed licence
 * key is kept there (as preferences over the ActiveObjects licence registry) instead of in the user preferences.
 */
public abstract class ConfluenceLicenseParam extends AtlassianLicenseParam implements LicenseContext {
    private static final String CONFLUENCE_LICENSE_KEY = "CONF";

    /**
     * Declared volatile so a store set on one thread is seen by later reads on others.
     * getPreferences copies it to a local first, so its null check and its use see the same value.
     */
    private volatile LicenseRegistryEntityManager licenseStore;

    public ConfluenceLicenseParam() {
        super();
    }

    public ConfluenceLicenseParam(boolean lockable) {
        super(lockable);
    }

    @Override
    public License getLicense() {
        return LicenseManager.getInstance().getLicense(CONFLUENCE_LICENSE_KEY);
    }

    @Override
    public LicenseType getLicenseType(int index) {
        // The index is ignored: every index gives the type of the one host licence, or null when
        // the host has no licence.
        License license = getLicense();
        return license == null ? null : license.getLicenseType();
    }

    @Override
    protected void requireLicensePerServer() {
        addRestriction(new SupportEntitlementNumberRestriction());
    }

    public void setLicenseStore(LicenseRegistryEntityManager licenseStore) {
        this.licenseStore = licenseStore;
    }

    @Override
    public Preferences getPreferences() {
        LicenseRegistryEntityManager store = licenseStore;
        // Decided anew on each call, so preferences taken before setLicenseStore come from the
        // superclass, and those taken after come from the store.
        return store == null ? super.getPreferences() : new ActiveObjectsLicensePreferences(store).nodeForPackage(getClass());
    }
}
