/*
 * Exempts a context whose license type is one of the types given at construction.
 */
package net.customware.license.atlassian.exemption;

import com.atlassian.license.License;
import com.atlassian.license.LicenseType;

import java.util.HashSet;
import java.util.Set;

public class LicenseTypeExemption extends AbstractLicenseExemption {

    private Set<LicenseType> exemptTypes = new HashSet<LicenseType>();

    public LicenseTypeExemption(LicenseType... licenseTypes) {
        for (LicenseType type : licenseTypes) {
            exemptTypes.add(type);
        }
    }

    @Override
    public boolean isExempt(Object context) {
        License license = getLicense(context);
        if (license != null) {
            // Membership relies on LicenseType equality as a set key; a context that is not a
            // LicenseContext, or has no license, is never exempt.
            return exemptTypes.contains(license.getLicenseType());
        }

        return false;
    }
}
