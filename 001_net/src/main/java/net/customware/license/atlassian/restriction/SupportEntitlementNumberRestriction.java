/*
 * Restriction that ties license content to one installation. setSupportEntitlementNumber stores
 * the expected support entitlement number, and the check fails when the platform license reports a
 * different one.
 */
package net.customware.license.atlassian.restriction;

import com.atlassian.license.License;

import net.customware.license.support.simple.SimpleLicenseContent;
import net.customware.license.support.simple.SimpleRestrictionException;

public class SupportEntitlementNumberRestriction
    extends AbstractLicenseRestriction
{
    protected void checkRestriction( final Object context, final SimpleLicenseContent content, final Object attributeValue )
        throws SimpleRestrictionException
    {
        License license = getLicense(context);
        String sen = (String) attributeValue;
        
        // A null stored number skips the check. Otherwise the comparison is exact and
        // case-sensitive, so a null number from the platform license counts as a mismatch.
        if ( (sen != null) && (!sen.equals(license.getSupportEntitlementNumber()) ))
        {
            throw new SimpleRestrictionException(
                "This license is issued to the instance with the Support Entitlement Number:  " +
                sen + ", however, the detected Support Entitlement Number for this installation is: " +
                license.getSupportEntitlementNumber() + "."
            );
        }
    }

    public static void setSupportEntitlementNumber( final SimpleLicenseContent content, final String sen )
    {
        content.addRestriction( SupportEntitlementNumberRestriction.class, sen  );
    }
}
