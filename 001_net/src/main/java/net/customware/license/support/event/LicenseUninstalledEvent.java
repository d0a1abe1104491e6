/*
 * Event holding, in a final field, the content of the licence just removed, as the publisher
 * passed it; null is not checked.
 */
package net.customware.license.support.event;

import de.schlichtherle.license.LicenseContent;

/** A licence was uninstalled. */
public class LicenseUninstalledEvent {
    private final LicenseContent licenseContent;

    public LicenseUninstalledEvent(LicenseContent licenseContent) {
        this.licenseContent = licenseContent;
    }

    public LicenseContent getLicenseContent() {
        return licenseContent;
    }
}
