/*
 * Wraps one SessionReplayInternal reference in a final field so it travels as a single object.
 */
package com.amplitude;

import com.amplitude.android.sessionreplay.SessionReplayInternal;

public final class SessionReplayHolder {
    public final SessionReplayInternal sessionReplay;

    public SessionReplayHolder(SessionReplayInternal sessionReplay) {
        this.sessionReplay = sessionReplay;
    }
}
