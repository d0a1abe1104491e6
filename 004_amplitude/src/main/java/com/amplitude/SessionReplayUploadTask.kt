/*
 * Specializes the shared uploader for replay blocks. buildRequest screens each stored block and,
 * if it passes, sends the block's events to the replay server. It refuses locally with code 4 and
 * makes no network call when capture is off, the user opted out, the block name does not parse or
 * the session is outside the sample. sendRequest deletes the stored block when the server replies
 * that the session is not in sample. Every other outcome goes to ReplayUploader's shared response
 * handling.
 */
package com.amplitude

import com.amplitude.android.sessionreplay.Diagnostics
import com.amplitude.android.sessionreplay.SessionReplayInternal
import kotlinx.coroutines.async

internal class SessionReplayUploadTask(
    private val replayInternal: SessionReplayInternal,
    storage: KeyValueStorage,
    dispatchers: SessionReplayDispatchers,
    logger: DiagnosticLogger,
    throttler: BandwidthThrottler,
) : ReplayUploader(storage, dispatchers, logger, throttler) {

    /**
     * The setting checks run before URI parsing, and the sampler is asked only once a session id
     * exists.
     */
    override fun buildRequest(dataItems: ArrayList<Any>, uri: String): SimpleUrlResponse {
        // Check if session replay is disabled or opted out
        if (!replayInternal.captureEnabled) {
            return SimpleUrlResponse(
                "Session replay is disabled",
                4,
            )
        }

        if (replayInternal.optOut) {
            return SimpleUrlResponse(
                "Session is opted out",
                4,
            )
        }

        // Parse the data block URI to extract session information
        val dataBlockUriInfo = DataBlockUriParser.parseDataBlockUri(uri)
        // An unparseable block name is reported both to diagnostics and to the error log before it
        // is refused.
        if (dataBlockUriInfo == null) {
            Diagnostics.trackError(
                "InvalidDataBlockUri",
                "upload",
            )
            replayInternal.sessionReplayLogger.error(InvalidStorageUriLog(uri))
            return SimpleUrlResponse(
                "Invalid session replay storage block uri",
                4,
            )
        }

        // Check if session is in sample
        if (!replayInternal.sampler.isInSample(dataBlockUriInfo.sessionId)) {
            return SimpleUrlResponse(
                "Session not in sample",
                4,
            )
        }

        // Log what we're about to upload
        replayInternal.sessionReplayLogger.debug(UploadingEventsLog(dataItems))

        // Optionally log the payload
        if (replayInternal.internalOptions.logPayloads) {
            // When enabled, the whole event list is serialized to pretty JSON for every upload.
            replayInternal.logger?.debug(replayInternal.prettyGson.toJson(dataItems))
        }

        // Call the server to upload the events
        val serverUrl = replayInternal.getServerUrl(replayInternal.serverZone)
        val apiKey = replayInternal.apiKey
        val deviceId = replayInternal.deviceId
        val packageName = replayInternal.context.packageName
        val library = replayInternal.library
        val sampleRate = replayInternal.sampleRate

        // Session and sequence come from the block URI rather than from current state, so each
        // block is sent under the session its name carries.
        val urlResponse =
            replayInternal.sessionReplayServer.upload(
                serverUrl = serverUrl,
                apiKey = apiKey,
                deviceId = deviceId,
                sessionId = dataBlockUriInfo.sessionId,
                sequenceId = dataBlockUriInfo.sequenceId,
                events = dataItems,
                platform = packageName,
                library = library,
                sampleRate = sampleRate,
            )

        replayInternal.bandwidthThrottler.recordBytes(urlResponse.attempts)

        replayInternal.sessionReplayLogger.debug(UploadedEventsLog(dataItems, urlResponse))

        return urlResponse
    }

    override suspend fun sendRequest(
        urlResponse: SimpleUrlResponse,
        uri: String,
    ) {
        // Override sendRequest to add special handling for session not in sample
        if (urlResponse.code in (400..499) && urlResponse.body == "Session Not In Sample") {
            // Both the 400–499 status and the exact body text must match. Any other response,
            // including other 4xx, goes to the parent handler.
            replayInternal.sessionReplayLogger.warn(SessionNotInSampleMessage)
            val dispatchers = replayInternal.sessionReplayDispatchers
            // Deletion runs on the storage dispatcher, and await suspends until the block is
            // removed. Any exception from the deletion is rethrown here.
            dispatchers.scope.async(
                dispatchers.storageIODispatcher,
                block = CoroutineDelegateLambda(StorageBlockDeleter(replayInternal, uri)),
            ).await()
        } else {
            // Call parent's shared response handling
            super.sendRequest(urlResponse, uri)
        }
    }
}
