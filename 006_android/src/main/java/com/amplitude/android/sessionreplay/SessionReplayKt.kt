package com.amplitude.android.sessionreplay

import android.content.Context

/**
 * A factory function to initialize Session Replay.
 *
 * @param apiKey
 *   - the API key for your project
 *
 * @param context
 *   - a Context within your app
 *
 * @param deviceId
 *   - the deviceId used to identify the device
 *
 * @param sessionId
 *   - the sessionId used to identify a session
 *
 * @param configure Configuration block to customize Session Replay settings
 * @return an initialized SessionReplay instance to be retained by the client application
 */
fun SessionReplay(
    apiKey: String,
    context: Context,
    deviceId: String?,
    sessionId: Long,
    configure: SessionReplay.Configuration.() -> Unit,
): SessionReplay {
    // Building the Configuration from the block before the constructor runs means the instance is
    // never created with settings that are only partly applied.
    return SessionReplay(
        apiKey = apiKey,
        context = context,
        deviceId = deviceId,
        sessionId = sessionId,
        configuration = SessionReplay.Configuration(configure)
    )
}
