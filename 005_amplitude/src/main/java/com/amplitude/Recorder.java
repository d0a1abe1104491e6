/*
 * Recorder runs as a ReplayEventHandler on the main coroutine dispatcher. It keeps a diagnostics
 * logger, a replaceable mask level and a device profile.
 */
package com.amplitude;

import com.amplitude.android.sessionreplay.SessionReplayInternal;
import com.amplitude.android.sessionreplay.config.MaskLevel;

import kotlinx.coroutines.Dispatchers;

public final class Recorder extends ReplayEventHandler {

    public final DiagnosticsLogger config;
    /**
     * Volatile, so a new mask level set on one thread is seen by readers on others.
     */
    public volatile MaskLevel maskLevel;
    public final DeviceProfile settings;

    public Recorder(
            StoreEventsFunction config,
            SessionReplayInternal sessionReplayProperties,
            DiagnosticsLogger logger,
            MaskLevel maskLevel,
            DeviceProfile profileProvider
    ) {
        super(config, sessionReplayProperties, Dispatchers.getMain());
        // The null check on the logger runs only after the superclass constructor has finished.
        logger.getClass();

        this.config = logger;
        this.maskLevel = maskLevel;
        this.settings = profileProvider;
    }
}
