/*
 * Turns a stored block of replay events into a server request. Before sending, it checks that
 * capture is enabled, that the session is not opted out, that the block URI can be parsed, that
 * the session is sampled and that a device ID exists. Any failed check returns a SimpleUrlResponse
 * with code 4 and a reason, and the server is not contacted. sendRequest then routes the result:
 * when the server rejects the session as unsampled, the stored block is cleared, and every other
 * response goes to handleResponse.
 */
package com.amplitude

import com.amplitude.android.sessionreplay.Diagnostics
import com.amplitude.android.sessionreplay.SessionReplayInternal
import kotlinx.coroutines.async

internal class SessionReplayUploader(
    private val replayInternal: SessionReplayInternal,
    preferenceStore: PreferenceStore,
    dispatchers: SessionReplayDispatchers,
    logger: DiagnosticsLogger,
    dailyUploadLimiter: DailyUploadLimiter,
) : UploadManager(preferenceStore, dispatchers, logger, dailyUploadLimiter) {

    override fun buildRequest(events: ArrayList<Any>, blockUri: String): SimpleUrlResponse {
        if (!replayInternal.resolvedCaptureEnabled) {
            return SimpleUrlResponse("Session replay is disabled", 4)
        }
        if (replayInternal.optOut) {
            return SimpleUrlResponse("Session is opted out", 4)
        }

        // The parsed URI supplies the session ID and sequence. An unparseable URI is reported to
        // diagnostics and rejected.
        val parsed = FileNameParser.parseSequence(blockUri)
        if (parsed == null) {
            Diagnostics.trackError("InvalidDataBlockUri", "upload")
            replayInternal.sessionReplayLogger.debug(InvalidBlockUriMessage(blockUri))
            return SimpleUrlResponse("Invalid session replay storage block uri", 4)
        }

        val sessionId = parsed.sessionId
        // Sampling is decided per session, so every block from an unsampled session is rejected
        // here.
        if (!replayInternal.sampler.isSampled(sessionId)) {
            return SimpleUrlResponse("Session not in sample", 4)
        }

        replayInternal.sessionReplayLogger.info(UploadingEventsMessage(events))

        if (replayInternal.internalOptions.logPayloads) {
            replayInternal.logger?.let { dispatchLogger ->
                dispatchLogger.debug(replayInternal.prettyGson.toJson(events))
            }
        }

        val deviceId = replayInternal.deviceId
            ?: return SimpleUrlResponse("Device ID is not set", 4)

        val rrResponse = replayInternal.sessionReplayServer.buildRequest(
            replayInternal.getServerUrl(replayInternal.serverZone),
            replayInternal.apiKey,
            deviceId,
            sessionId,
            parsed.sequence,
            events,
            replayInternal.context.packageName,
            replayInternal.library,
            replayInternal.resolvedSampleRate,
        )

        // The retry count feeds the bandwidth throttler only after a real request has been built.
        replayInternal.bandwidthThrottler.record(rrResponse.retryCount)

        replayInternal.sessionReplayLogger.info(
            UploadedEventsMessage(events, rrResponse),
        )

        return rrResponse
    }

    override suspend fun sendRequest(response: SimpleUrlResponse, blockUri: String) {
        if (response.code == 402) {
            handleResponse(response, blockUri)
        } else if (response.code in 400..499 && response.body == "Session Not In Sample") {
            replayInternal.sessionReplayLogger.warn(SampleRejectedMessage)
            with(replayInternal.sessionReplayDispatchers) {
                scope.async(sendDispatcher) { ClearStorageBlockTask(replayInternal, blockUri)() }.await()
            }
        } else {
            handleResponse(response, blockUri)
        }
    }
}
