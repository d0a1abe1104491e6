/*
 * Contract for installing, reading and removing license rows, either by reference id or without
 * one. The @Transactional annotation asks Active Objects to run each call in a transaction.
 */
package net.customware.license.atlassian.persist;

import com.atlassian.activeobjects.tx.Transactional;

@Transactional
public interface LicenseRegistryEntityManager {

    LicenseRegistry installLicense(String license);
    LicenseRegistry installLicense(String refId, String license);
    LicenseRegistry getLicense();
    LicenseRegistry getLicense(String refId);
    void uninstallLicense();
    void uninstallLicense(String refId);

}
