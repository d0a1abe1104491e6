/*
 * Supplies a fixed write key for licence analytics events; every instance returns the same string.
 */
package net.customware.license.confluence.analytics;

import com.ralnero.analytics.core.WhispererData;

/**
 * Supplies the write key that picks the analytics client for licence events.
 */
public class LicenseEventData implements WhispererData {

    @Override
    public String getWriteKey() {
        return "YOUR_WRITE_KEY";
    }
}
