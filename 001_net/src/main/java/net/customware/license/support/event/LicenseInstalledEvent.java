/*
 * Event holding, in a final field, the content of the licence just installed, as the publisher
 * passed it; null is not checked.
 */
package net.customware.license.support.event;

import de.schlichtherle.license.LicenseContent;

/** A licence was installed. */
public class LicenseInstalledEvent {
    private final LicenseContent licenseContent;

    public LicenseInstalledEvent(LicenseContent licenseContent) {
        this.licenseContent = licenseContent;
    }

    public LicenseContent getLicenseContent() {
        return licenseContent;
    }
}
