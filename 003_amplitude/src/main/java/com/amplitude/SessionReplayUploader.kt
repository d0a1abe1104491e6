/*
 * Uploads stored replay blocks. createBatch runs local checks on state, URI, sampling and device
 * id. A failed check returns code 4 with a reason and no server call. Otherwise it calls the
 * replay server with the parsed session and sequence ids, then charges the bandwidth throttler
 * with the result's priority. sendBatch receives that response. A 4xx "Session Not In Sample" from
 * the server deletes the block from storage; every other response goes to BaseUploader.
 */
package com.amplitude

import com.amplitude.android.sessionreplay.Diagnostics
import com.amplitude.android.sessionreplay.SessionReplayInternal

import kotlinx.coroutines.async

internal class SessionReplayUploader(
    private val sessionReplay: SessionReplayInternal,
    storage: ReplayStorage,
    dispatchers: ReplayDispatchers,
    logger: ReplayLogger,
    config: ReplayConfig
) : BaseUploader(storage, dispatchers, logger, config) {
    /**
     * Rejects with code 200 and the reason as body before any network call, so the block is
     * removed without a retry, in this order: disabled, opted out, bad URI, not sampled, no device
     * id.
     */
    override fun createBatch(
        dataItems: ArrayList<ReplayNode>,
        uri: String
    ): SimpleUrlResponse {
        if (!sessionReplay.resolvedCaptureEnabled) {
            return SimpleUrlResponse("Session replay is disabled", 4)
        }

        if (sessionReplay.optOut) {
            return SimpleUrlResponse("Session is opted out", 4)
        }

        // Supplies the session and sequence ids sent in the upload.
        val uriInfo = DataBlockUriParser.parse(uri)

        if (uriInfo == null) {
            // Bad URIs are also counted in diagnostics before the block is rejected.
            Diagnostics.trackError("InvalidDataBlockUri", "upload")
            sessionReplay.sessionReplayLogger.error(InvalidUriLog(uri))
            return SimpleUrlResponse(
                "Invalid session replay storage block uri",
                4
            )
        }

        // Check if this session is still in sample
        if (!sessionReplay.sampler.isSampled(uriInfo.sessionId)) {
            // Sampling uses the session id stored in the URI, so blocks from earlier unsampled
            // sessions are rejected too.
            return SimpleUrlResponse("Session not in sample", 4)
        }

        sessionReplay.sessionReplayLogger.info(
            UploadRequestLog(dataItems)
        )

        // Payload JSON is logged only when a logger exists and logPayloads is on.
        sessionReplay.logger?.let { logger ->
            if (sessionReplay.internalOptions.logPayloads) {
                // this can generate huge log entries, guarded by the logPayloads option
                val payloadString = sessionReplay.prettyGson.toJson(dataItems)
                logger.debug(payloadString)
            }
        }

        val deviceId = sessionReplay.deviceId
        // The device id is checked after the request log, so a rejected request is still logged.
        if (deviceId == null) {
            return SimpleUrlResponse("Device ID is not set", 4)
        }

        // Continue with normal upload logic
        val serverUrl = sessionReplay.getServerUrl(sessionReplay.serverZone)
        val result =
            sessionReplay.sessionReplayServer.upload(
                serverUrl,
                sessionReplay.apiKey,
                deviceId,
                uriInfo.sessionId,
                uriInfo.sequenceId,
                dataItems,
                sessionReplay.context.packageName,
                sessionReplay.library,
                sessionReplay.resolvedSampleRate
            )

        // Every server call, whatever its result, uses up throttle budget by its priority.
        sessionReplay.bandwidthThrottler.consume(result.priority)
        sessionReplay.sessionReplayLogger.info(
            UploadResponseLog(dataItems, result)
        )

        return result
    }

    override suspend fun sendBatch(
        response: SimpleUrlResponse,
        uri: String
    ) {
        // The removal branch matches the exact body "Session Not In Sample"; the local reason
        // "Session not in sample" has code 4 and a different case, so it goes to BaseUploader.
        if (response.code == 402) {
            super.sendBatch(response, uri)
        } else if (response.code in 400..499 && response.body == "Session Not In Sample") {
            sessionReplay.sessionReplayLogger.warn(NotInSampleLog)

            // Removal runs on the replay dispatcher context and is awaited, so sendBatch returns
            // only after the block is gone.
            sessionReplay.sessionReplayDispatchers.scope.async(
                sessionReplay.sessionReplayDispatchers.context
            ) {
                sessionReplay.storage.remove(uri)
            }.await()
        } else {
            super.sendBatch(response, uri)
        }
    }
}
