package net.customware.license.atlassian.ao.manager;

import com.atlassian.activeobjects.tx.Transactional;

import net.customware.license.atlassian.persist.LicenseRegistryEntityManager;

/**
 * Interface for managing Licenses in the database through Active Objects.
 */
@Deprecated
@Transactional
public interface LicenseManager extends LicenseRegistryEntityManager {
}
