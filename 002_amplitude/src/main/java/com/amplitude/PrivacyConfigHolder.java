package com.amplitude;

import com.amplitude.android.sessionreplay.config.PrivacyConfig;

/**
 * Holder for the global [PrivacyConfig] instance.
 */
public abstract class PrivacyConfigHolder {
    /**
     * volatile, so a replacement config is seen by all threads without locking.
     */
    public static volatile PrivacyConfig privacyConfig = new PrivacyConfig();
}
