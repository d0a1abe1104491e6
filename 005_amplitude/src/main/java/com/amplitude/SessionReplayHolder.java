/*
 * Immutable holder for a single SessionReplayInternal reference, kept in a public final field.
 */
package com.amplitude;

import com.amplitude.android.sessionreplay.SessionReplayInternal;

public final class SessionReplayHolder {
   public final SessionReplayInternal sessionReplay;

   public SessionReplayHolder(SessionReplayInternal sessionReplay) {
      this.sessionReplay = sessionReplay;
   }
}
