/*
 * Supplies the plug-in's licence manager. The first call to build creates a
 * ConfluenceLicenseManager from the shared CONFLUENCE_LICENSE_PARAM and the event publisher, and
 * every later call returns that same instance.
 */
package net.customware.confluence.plugin.composition.license;

import com.atlassian.event.api.EventPublisher;

import de.schlichtherle.license.LicenseManager;

import net.customware.license.atlassian.persist.LicenseRegistryEntityManager;
import net.customware.license.confluence.ConfluenceLicenseManager;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class LicenseManagerFactory
{
    /**
     * Static, so the instance is shared across all factory objects, and the manager keeps the
     * event publisher of whichever factory called build first.
     */
    private static ConfluenceLicenseManager licenseManager;

    @Autowired
    private final EventPublisher eventPublisher;

    public LicenseManagerFactory(EventPublisher eventPublisher)
    {
        this.eventPublisher = eventPublisher;
    }

    /** The licence key is kept in the plug-in's ActiveObjects licence registry. */
    @Autowired
    public void setLicenseRegistryEntityManager(LicenseRegistryEntityManager licenseRegistryEntityManager)
    {
        // Sets the store on the interface-level CONFLUENCE_LICENSE_PARAM, so the change reaches
        // every user of that constant, including a manager already built from it.
        LicenseChecker.CONFLUENCE_LICENSE_PARAM.setLicenseStore(licenseRegistryEntityManager);
    }

    public LicenseManager build()
    {
        if (licenseManager == null)
            licenseManager = new ConfluenceLicenseManager(LicenseChecker.CONFLUENCE_LICENSE_PARAM, eventPublisher);
        return licenseManager;
    }
}
