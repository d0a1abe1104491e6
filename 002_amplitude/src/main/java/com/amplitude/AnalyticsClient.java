/*
 * Holds the session replay object given at construction in a final public field.
 */
package com.amplitude;

import com.amplitude.android.sessionreplay.SessionReplayInternal;

public final class AnalyticsClient {
    public final SessionReplayInternal sessionReplay;

    public AnalyticsClient(SessionReplayInternal sessionReplay) {
        this.sessionReplay = sessionReplay;
    }
}
