package net.customware.license.atlassian;

import com.atlassian.license.LicenseType;

import net.customware.license.support.simple.SimpleLicenseParam;

/**
 * License parameters that require per-server licensing; subclasses map indexes to license types.
 */
public abstract class AtlassianLicenseParam extends SimpleLicenseParam {

    public AtlassianLicenseParam() {
        super();
    }

    public AtlassianLicenseParam(boolean lockable) {
        super(lockable);
    }

    /**
     * Return an available LicenseType for the given index. It's up to the
     * implementing class to determine what index number corresponds to which
     * available LicenseType.
     *
     * @param index
     *            index number corresponding to a LicenseType
     */
    public abstract LicenseType getLicenseType(int index);

    @Override
    protected void preInit() {
        // Runs before the parent finishes initialising, so the per-server requirement is in place
        // first.
        requireLicensePerServer();
    }

    /**
     * Called from {@link #preInit()} to set up the per-server license
     * requirements.
     */
    protected abstract void requireLicensePerServer();

}
