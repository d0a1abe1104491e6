/*
 * Base for restrictions that read the platform license from a LicenseContext. getLicense returns
 * null for any other context object, including null.
 */
package net.customware.license.atlassian.restriction;

import com.atlassian.license.License;

import net.customware.license.atlassian.LicenseContext;
import net.customware.license.support.simple.SimpleRestriction;

public abstract class AbstractLicenseRestriction
    extends SimpleRestriction
{
    protected License getLicense( final Object context )
    {
        if ( context instanceof LicenseContext )
        {
            return ((LicenseContext)context).getLicense();
        }

        return null;
    }
}
