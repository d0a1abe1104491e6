/*
 * Wraps a single SessionReplayInternal reference, which stays fixed after the constructor sets it.
 */
package com.amplitude;

import com.amplitude.android.sessionreplay.SessionReplayInternal;

public final class SessionReplayHolder {
    public final SessionReplayInternal replayInternal;

    public SessionReplayHolder(SessionReplayInternal replayInternal) {
        this.replayInternal = replayInternal;
    }
}
