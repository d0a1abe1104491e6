/*
 * Restriction that caps users. It fails when the platform license allows more users than the limit
 * stored in the content by setMaxUserCount.
 */
package net.customware.license.atlassian.restriction;

import com.atlassian.license.License;

import net.customware.license.support.simple.SimpleLicenseContent;
import net.customware.license.support.simple.SimpleRestrictionException;

public class UserCountRestriction
    extends AbstractLicenseRestriction
{
    /**
     * Limit value meaning no cap. checkRestriction compares against the literal -1, not against
     * this field.
     */
    public static int UNLIMITED_USER = -1;

    protected void checkRestriction( final Object context, final SimpleLicenseContent content, final Object attributeValue )
        throws SimpleRestrictionException
    {
        Number maxUsers = (Number) attributeValue;

        // Only a positive limit is enforced; null, -1, zero and other negative values all pass.
        // With a limit of 25, a platform license for 50 users fails because 50 > 25.
        if ( ( maxUsers == null ) || ( maxUsers.intValue() != -1 ) )
        {
            if ( (maxUsers != null) && (maxUsers.intValue() > 0 ) )
            {
                License license = getLicense(context);
                int users = license.getUsers();
                
                if ( users > maxUsers.intValue() )
                {
                    throw new SimpleRestrictionException(
                        "This license supports " + maxUsers + " users but the Atlassian license allows " + users + "."
                    );
                }
            }
        }
    }

    public static void setMaxUserCount( final SimpleLicenseContent content, final Integer maxUserCount )
    {
        content.addRestriction( UserCountRestriction.class, maxUserCount  );
    }
}
