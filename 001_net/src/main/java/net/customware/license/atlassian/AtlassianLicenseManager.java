/*
 * Extends the validating license manager so that installing or uninstalling a license publishes an
 * event carrying the license content. Both install paths funnel through the protected override,
 * which publishes only after the superclass install returns, so a failed install throws without an
 * event. Uninstall verifies the current license first so its content can go into the event.
 */
package net.customware.license.atlassian;

import com.atlassian.event.api.EventPublisher;

import de.schlichtherle.license.LicenseContent;
import de.schlichtherle.license.LicenseNotary;

import net.customware.license.support.ValidatingLicenseManager;
import net.customware.license.support.event.LicenseInstalledEvent;
import net.customware.license.support.event.LicenseUninstalledEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AtlassianLicenseManager extends ValidatingLicenseManager {

    private static final Logger log = LoggerFactory.getLogger(AtlassianLicenseManager.class);
    /**
     * Set only by the constructor that takes an EventPublisher, or by direct assignment; install
     * and uninstall call it without a null check.
     */
    public EventPublisher eventPublisher;

    public AtlassianLicenseManager() {
        super();
    }

    public AtlassianLicenseManager(ClassLoader classLoader) {
        super(classLoader);
    }

    public AtlassianLicenseManager(AtlassianLicenseParam atlassianLicenseParam) {
        super(atlassianLicenseParam);
    }

    public AtlassianLicenseManager(AtlassianLicenseParam licenseParam, ClassLoader classLoader) {
        super(licenseParam, classLoader);
    }

    public AtlassianLicenseManager(AtlassianLicenseParam licenseParam, EventPublisher eventPublisher) {
        super(licenseParam);
        this.eventPublisher = eventPublisher;
    }

    protected AtlassianLicenseParam getAtlassianLicenseParam() {
        return (AtlassianLicenseParam) getLicenseParam();
    }

    public synchronized LicenseContent install(byte[] byteStream) throws Exception {

        LicenseContent licenseContent;
        // Supplies the manager's own notary, so callers only pass the license bytes.
        licenseContent = install(byteStream, getLicenseNotary());
        return licenseContent;
    }

    @Override
    protected synchronized LicenseContent install(byte[] license, LicenseNotary notary) throws Exception {
        LicenseContent licenseContent;
        licenseContent = super.install(license, notary);
        eventPublisher.publish(new LicenseInstalledEvent(licenseContent));
        return licenseContent;
    }

    @Override
    public synchronized void uninstall() {

        try {
            // Verify to ensure we can publish the License data as part of the
            // uninstall event.
            LicenseContent licenseContent = verify();
            // Any failure in verifying or publishing is caught and logged as a warning, so
            // uninstall itself never throws from this block.
            eventPublisher.publish(new LicenseUninstalledEvent(licenseContent));
        } catch (Exception e) {
            if (log.isWarnEnabled()) {
                log.warn("Error occurred during uninstallation of license: " + e.getMessage(), e);
            }
        }

        // Runs after the try block, so the key, certificate and verified state are cleared even
        // when verification or publishing failed.
        setLicenseKey(null);
        setCertificate(null);
        clearVerified();
    }
}
