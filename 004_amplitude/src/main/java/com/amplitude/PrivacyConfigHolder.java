/*
 * Holds one shared PrivacyConfig in a volatile field, replaceable at run time by any thread.
 */
package com.amplitude;

import com.amplitude.android.sessionreplay.config.PrivacyConfig;

public abstract class PrivacyConfigHolder {
    public static volatile PrivacyConfig config = new PrivacyConfig(null, 1, null);
}
