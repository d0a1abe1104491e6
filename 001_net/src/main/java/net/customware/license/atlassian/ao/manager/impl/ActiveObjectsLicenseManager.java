package net.customware.license.atlassian.ao.manager.impl;

import com.atlassian.activeobjects.external.ActiveObjects;

import net.customware.license.atlassian.ao.manager.LicenseManager;
import net.customware.license.atlassian.persist.ActiveObjectsLicenseRegistryEntityManager;

/**
 * Implementation of {@link LicenseManager} using Active Objects as the storage
 * mechanism.
 */
@Deprecated
public class ActiveObjectsLicenseManager extends ActiveObjectsLicenseRegistryEntityManager implements LicenseManager {
    /**
     * The Active Objects access given here is passed straight to the registry entity manager,
     * which does the storage.
     */
    public ActiveObjectsLicenseManager(ActiveObjects ao) {
        super(ao);
    }
}
