/*
 * Restriction that caps clustered nodes. It fails when the platform license permits more nodes
 * than the limit stored in the content by setMaxNodeCount.
 */
package net.customware.license.atlassian.restriction;

import com.atlassian.license.License;

import net.customware.license.support.simple.SimpleLicenseContent;
import net.customware.license.support.simple.SimpleRestrictionException;

public class NodeCountRestriction
    extends AbstractLicenseRestriction
{
    protected void checkRestriction( final Object context, final SimpleLicenseContent content, final Object attributeValue )
        throws SimpleRestrictionException
    {
        License license = getLicense(context);
		Number maxNodes = (Number) attributeValue;

        // A null limit skips the check. With a limit of 2, a platform license permitting 4 nodes
        // fails because 4 > 2, while one permitting 2 or fewer passes.
        if ( (maxNodes != null) && (license.getPermittedClusteredNodes() > maxNodes.intValue()) )
        {
            throw new SimpleRestrictionException(
                "This license supports " + maxNodes + " nodes but the Atlassian license allows for " + license.getPermittedClusteredNodes() + "."
            );
        }
    }

    public static void setMaxNodeCount( final SimpleLicenseContent content, final Integer maxNodeCount )
    {
        content.addRestriction( NodeCountRestriction.class, maxNodeCount  );
    }
}
