package com.amplitude.android.sessionreplay

import android.content.Context
import android.view.View
import com.amplitude.android.sessionreplay.config.PrivacyConfig
import com.amplitude.android.sessionreplay.config.RecordLogOptions
import com.amplitude.common.Logger
import com.amplitude.core.ServerZone
import com.amplitude.UnsentReplayStore

/**
 * Session Replay SDK for Amplitude Android applications.
 *
 * Privacy controls allow you to mask or block sensitive UI elements from being captured:
 * - Use [mask] to mask sensitive content
 * - Use [unmask] to explicitly unmask content
 * - Use [block] to block elements entirely
 */
public open class SessionReplay(
    apiKey: String,
    context: Context,
    deviceId: String,
    sessionId: Long,
    optOut: Boolean = false,
    sampleRate: Number = 0.0,
    logger: Logger? = LogcatLogger(),
    enableRemoteConfig: Boolean = true,
    serverZone: ServerZone = ServerZone.US,
    serverUrl: String? = null,
    bandwidthLimitBytes: Int? = null,
    storageLimitMB: Int? = null,
    privacyConfig: PrivacyConfig = PrivacyConfig(),
    library: String = "$LIBRARY/$VERSION",
    autoStart: Boolean = true,
    uiChangeCallback: (() -> Unit)? = null,
    recordLogOptions: RecordLogOptions = RecordLogOptions(),
) : SessionReplayInternal(
    apiKey = apiKey,
    context = context,
    deviceId = deviceId,
    sessionId = sessionId,
    optOut = optOut,
    sampleRate = sampleRate,
    logger = logger,
    enableRemoteConfig = enableRemoteConfig,
    serverZone = serverZone,
    serverUrl = serverUrl,
    recordLogOptions = recordLogOptions,
    bandwidthLimitBytes = bandwidthLimitBytes,
    storageLimitMB = storageLimitMB,
    privacyConfig = privacyConfig,
    library = library,
    autoStart = autoStart,
    uiChangeCallback = uiChangeCallback,
) {
    public companion object {
        /**
         * Sent as part of the default library string, so changing it changes what the backend
         * sees.
         */
        public const val VERSION: String = "1.0.0-alpha.2"
        public const val LIBRARY: String = "session-replay-android"

        /**
         * Marks a view to be masked during session replay capture.
         *
         * @param view The view to mask in session replay captures
         */
        public fun mask(view: View) {
            // The value read here is not used.
            UnsentReplayStore.tagKey
            // The marker is stored under the library's own tag id, so the app's plain tag is kept.
            view.setTag(R.id.amplitude_session_replay_privacy, "amp-mask")
        }

        /**
         * Marks a view to be explicitly unmasked during session replay capture.
         *
         * @param view The view to explicitly unmask in session replay captures
         */
        public fun unmask(view: View) {
            UnsentReplayStore.tagKey
            // Overwrites a previous mask or block marker on the same view; only the last call of
            // mask, unmask or block takes effect.
            view.setTag(R.id.amplitude_session_replay_privacy, "amp-unmask")
        }

        /**
         * Marks a view to be completely blocked during session replay capture.
         *
         * @param view The view to block from session replay captures
         */
        public fun block(view: View) {
            UnsentReplayStore.tagKey
            // Same tag slot as mask and unmask, so blocking a view clears any earlier mask or
            // unmask marker.
            view.setTag(R.id.amplitude_session_replay_privacy, "amp-block")
        }
    }
}
