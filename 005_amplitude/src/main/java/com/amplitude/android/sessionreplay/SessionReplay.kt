package com.amplitude.android.sessionreplay

import android.content.Context
import android.view.View
import com.amplitude.ConfigValues
import com.amplitude.android.sessionreplay.config.PrivacyConfig
import com.amplitude.android.sessionreplay.config.RecordLogOptions
import com.amplitude.common.Logger
import com.amplitude.core.ServerZone

open class SessionReplay(
    apiKey: String,
    context: Context,
    deviceId: String?,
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
    captureWebViews: Boolean = false,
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
        bandwidthLimitBytes = bandwidthLimitBytes,
        storageLimitMB = storageLimitMB,
        privacyConfig = privacyConfig,
        library = library,
        autoStart = autoStart,
        uiChangeCallback = uiChangeCallback,
        recordLogOptions = recordLogOptions,
        captureWebViews = captureWebViews,
    ) {
    companion object {
        /**
         * The default library argument is built from this value and LIBRARY, for example
         * "session-replay-android/0.29.0".
         */
        const val VERSION = "0.29.0"
        const val LIBRARY = "session-replay-android"

        /**
         * Masks a [View] in session replay
         *
         * @param view The view to be masked.
         */
        fun mask(view: View) {
            // Reading this field makes sure ConfigValues is initialized.
            ConfigValues.value
            // Stored under the library's own tag id, so the app's plain tag is kept. Only one of
            // mask, unmask and block can apply at a time, and the last call wins.
            view.setTag(R.id.amplitude_session_replay_privacy, "amp-mask")
        }

        /**
         * Unmasks a [View] in session replay
         *
         * @param view The view to be unmasked.
         */
        fun unmask(view: View) {
            // Reading this field makes sure ConfigValues is initialized.
            ConfigValues.value
            // Same tag id, so any earlier mask or block on this view no longer applies.
            view.setTag(R.id.amplitude_session_replay_privacy, "amp-unmask")
        }

        /**
         * Blocks a [View] in session replay
         *
         * @param view The view to be blocked.
         */
        fun block(view: View) {
            // Reading this field makes sure ConfigValues is initialized.
            ConfigValues.value
            // Same tag id, so any earlier mask or unmask on this view no longer applies.
            view.setTag(R.id.amplitude_session_replay_privacy, "amp-block")
        }
    }
}
