package com.amplitude;

import com.amplitude.android.sessionreplay.SessionReplayInternal;

/**
 * Holds the session replay instance it was given.
 */
public final class AnalyticsClient {
    public final SessionReplayInternal replay;

    public AnalyticsClient(SessionReplayInternal sessionReplay) {
        this.replay = sessionReplay;
    }
}
