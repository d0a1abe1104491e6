/*
 * Extends TrueLicense's manager with a chosen class loader and restriction checks. install and
 * verify swap the thread's context class loader around the superclass call and restore it
 * afterwards. validate runs the superclass checks first, then checks each restriction of a
 * SimpleLicenseParam against the content. These methods and clearVerified all synchronize on the
 * manager, so only one licence operation runs at a time per instance.
 */
package net.customware.license.support;

import de.schlichtherle.license.LicenseContent;
import de.schlichtherle.license.LicenseContentException;
import de.schlichtherle.license.LicenseManager;
import de.schlichtherle.license.LicenseNotary;
import de.schlichtherle.license.LicenseParam;
import net.customware.license.support.simple.SimpleLicenseContent;
import net.customware.license.support.simple.SimpleLicenseParam;
import net.customware.license.support.simple.SimpleRestriction;
import net.customware.license.support.simple.SimpleRestrictionException;

/**
 * TrueLicense manager that, besides the standard checks, makes a licence keep every restriction of
 * its {@link SimpleLicenseParam} (the parameters are the restrictions' context). Licences are read
 * with the given class loader, so that licence content classes of the plug-in can be decoded.
 */
public class ValidatingLicenseManager extends LicenseManager {
    private final ClassLoader classLoader;

    public ValidatingLicenseManager() {
        this(null, null);
    }

    public ValidatingLicenseManager(ClassLoader classLoader) {
        this(null, classLoader);
    }

    public ValidatingLicenseManager(LicenseParam licenseParam) {
        this(licenseParam, null);
    }

    public ValidatingLicenseManager(LicenseParam licenseParam, ClassLoader classLoader) {
        super();
        if (licenseParam != null) {
            setLicenseParam(licenseParam);
        }
        // Falls back to the loader of this class when none is given, so the field is never null
        // and setContextClassLoader always receives a real loader.
        this.classLoader = classLoader != null ? classLoader : ValidatingLicenseManager.class.getClassLoader();
    }

    @Override
    protected synchronized LicenseContent install(byte[] key, LicenseNotary notary) throws Exception {
        Thread thread = Thread.currentThread();
        ClassLoader previous = thread.getContextClassLoader();
        thread.setContextClassLoader(classLoader);
        try {
            return super.install(key, notary);
        } finally {
            // Restoring in finally puts the thread's own loader back even when install throws, so
            // a reused thread does not keep this loader for unrelated work.
            thread.setContextClassLoader(previous);
        }
    }

    @Override
    protected synchronized LicenseContent verify(LicenseNotary notary) throws Exception {
        Thread thread = Thread.currentThread();
        ClassLoader previous = thread.getContextClassLoader();
        thread.setContextClassLoader(classLoader);
        try {
            return super.verify(notary);
        } finally {
            thread.setContextClassLoader(previous);
        }
    }

    @Override
    protected synchronized void validate(LicenseContent content) throws LicenseContentException {
        // The standard TrueLicense checks come first, so content they reject fails before any
        // restriction is looked at.
        super.validate(content);
        if (getLicenseParam() instanceof SimpleLicenseParam) {
            SimpleLicenseParam param = (SimpleLicenseParam) getLicenseParam();
            for (SimpleRestriction restriction : param.getRestrictions()) {
                // This test sits inside the loop, so content of another type passes when the
                // parameters have no restrictions and fails on the first one otherwise.
                if (!(content instanceof SimpleLicenseContent)) {
                    throw new SimpleRestrictionException("The license does not carry the restrictions this application requires.");
                }
                // Restrictions are checked in the order they were added, each against the
                // parameters and the same content.
                restriction.check(param, (SimpleLicenseContent) content);
            }
        }
    }

    /** Forgets the verified certificate, so the next check reads and verifies the stored key again. */
    public synchronized void clearVerified() {
        setCertificate(null);
    }
}
