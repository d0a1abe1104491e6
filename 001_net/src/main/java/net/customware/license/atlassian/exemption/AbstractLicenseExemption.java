package net.customware.license.atlassian.exemption;

import com.atlassian.license.License;

import net.customware.license.atlassian.LicenseContext;
import net.customware.license.support.Exemption;

/**
 * Base class for license exemptions that are based on the current license.
 */
public abstract class AbstractLicenseExemption implements Exemption {

    /**
     * Any context that is not a LicenseContext gives null, which subclasses treat as not exempt.
     */
    protected License getLicense(Object context) {
        if (context instanceof LicenseContext) {
            return ((LicenseContext)context).getLicense();
        }

        return null;
    }
}
