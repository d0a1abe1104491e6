/*
 * Restriction that passes only when the platform's current license type equals the type stored in
 * the license content. setLicenseType stores that required type under this class in the content.
 */
package net.customware.license.atlassian.restriction;

import com.atlassian.license.LicenseType;

import net.customware.license.support.simple.SimpleLicenseContent;
import net.customware.license.support.simple.SimpleRestrictionException;

public class LicenseTypeRestriction
    extends AbstractLicenseRestriction
{
    protected void checkRestriction( final Object context, final SimpleLicenseContent content, final Object attributeValue  )
        throws SimpleRestrictionException
    {
        LicenseType currentLicenseType = getLicense( context ).getLicenseType();
        LicenseType allowedLicenseType = (LicenseType) attributeValue;

        // The checks run in order: unknown current type, then missing required type, then a
        // mismatch. The first one that fails is the message reported.
        if ( currentLicenseType == null )
        {
            throw new SimpleRestrictionException( "Unable to determine the application's current license type." );
        }

        if ( allowedLicenseType == null )
        {
            throw new SimpleRestrictionException( "The license does not specify the license type it requires." );
        }

        // The comparison uses LicenseType.equals, and the error message shows both types by their
        // nice names.
        if (!currentLicenseType.equals( allowedLicenseType) )
        {
            throw new SimpleRestrictionException( "The current license type (" + currentLicenseType.getNiceName() +
                ") does not match the required license type (" + allowedLicenseType.getNiceName() + ")." );
        }
    }

    public static void setLicenseType( final SimpleLicenseContent content, final LicenseType licenseType )
    {
        content.addRestriction( LicenseTypeRestriction.class, licenseType );
    }
}
