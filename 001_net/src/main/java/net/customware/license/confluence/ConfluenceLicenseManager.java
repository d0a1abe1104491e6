/*
 * Confluence-specific license manager. Each constructor passes its arguments straight to
 * AtlassianLicenseManager, and the class adds a typed view of the license parameters.
 */
package net.customware.license.confluence;

import com.atlassian.event.api.EventPublisher;

import net.customware.license.atlassian.AtlassianLicenseManager;

public class ConfluenceLicenseManager
    extends AtlassianLicenseManager
{
    public ConfluenceLicenseManager()
    {
        super();
    }

    public ConfluenceLicenseManager( final ClassLoader classLoader )
    {
        super( classLoader );
    }

    public ConfluenceLicenseManager( final ConfluenceLicenseParam licenseParam, final ClassLoader classLoader )
    {
        super( licenseParam, classLoader );
    }

    public ConfluenceLicenseManager(final ConfluenceLicenseParam licenseParam, final EventPublisher eventPublisher)
    {
        super( licenseParam, eventPublisher );
    }

    /**
     * Callers rely on the stored parameters being a ConfluenceLicenseParam; any other type makes
     * this cast throw ClassCastException.
     */
    protected ConfluenceLicenseParam getConfluenceLicenseParam()
    {
        return (ConfluenceLicenseParam)getLicenseParam();
    }
}
