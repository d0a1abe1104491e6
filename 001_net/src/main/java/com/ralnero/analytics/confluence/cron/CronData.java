/*
 * Supplies the fixed write key that selects the analytics client for scheduled sends.
 */
package com.ralnero.analytics.confluence.cron;

import com.ralnero.analytics.core.WhispererData;

public class CronData implements WhispererData {

    @Override
    public String getWriteKey() {
        return "YOUR_AMPLITUDE_API_KEY";
    }

}
