package net.customware.license.confluence;

import com.atlassian.license.License;
import com.atlassian.license.LicenseManager;
import com.atlassian.license.LicenseType;
import net.customware.license.atlassian.AtlassianLicenseParam;
import net.customware.license.atlassian.LicenseContext;
import net.customware.license.atlassian.restriction.SupportEntitlementNumberRestriction;

/**
 * Licence parameters of a plug-in on the wiki server. They are also the restrictions' context: the
 * server's own licence (registry key "CONF"). A licence is tied to one server by its Support
 * Entitlement Number, when it names one.
 */
public abstract class ConfluenceLicenseParam extends AtlassianLicenseParam implements LicenseContext {
    private static final String CONFLUENCE_LICENSE_KEY = "CONF";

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
        License license = getLicense();
        return license == null ? null : license.getLicenseType();
    }

    @Override
    protected void requireLicensePerServer() {
        addRestriction(new SupportEntitlementNumberRestriction());
    }
}
