package com.amplitude

import com.amplitude.android.sessionreplay.Diagnostics
import com.amplitude.android.sessionreplay.SessionReplayInternal

internal class CoroutineOwner(
    internal val sessionReplay: SessionReplayInternal,
    storage: EventStorage,
    dispatchers: RemoteConfigProvider,
    logger: SessionReplayLogger,
    uploadLimiter: UploadLimiter?,
) : ContinuationUtils(storage, dispatchers, logger, uploadLimiter) {
    /**
     * Each rejection returns code 200 with the reason as its body, without building a request, so
     * the block is removed without a retry. The checks run in this order: capture enabled,
     * opt-out, block uri, sampling, device id.
     */
    override fun buildRequest(
        payloads: ArrayList<String>,
        fileName: String,
    ): HttpResponseHandle {
        if (!sessionReplay.getResolvedCaptureEnabled()) {
            return HttpResponseHandle("Session replay is disabled", 4)
        }

        if (sessionReplay.optOut) {
            return HttpResponseHandle("Session is opted out", 4)
        }

        // The block's session id drives sampling; both parts are sent with the upload.
        val (sessionId, sequenceNumber) =
            sessionReplay.parseDataBlockUri("replay-sequence", fileName) ?: run {
                // invalid data block uri, skip it
                Diagnostics.trackError("InvalidDataBlockUri", "upload")
                sessionReplay.sessionReplayLogger.debugLazy(InvalidStorageUriLog(fileName))
                return HttpResponseHandle("Invalid session replay storage block uri", 4)
            }

        if (!sessionReplay.isSessionInSample(sessionId)) {
            return HttpResponseHandle("Session not in sample", 4)
        }
        sessionReplay.sessionReplayLogger.infoLazy(UploadingEventsMessage(payloads))

        // Payloads are serialized for logging only when a logger exists and logPayloads is set.
        sessionReplay.logger?.let {
            if (sessionReplay.internalOptions.logPayloads) {
                it.debug(sessionReplay.prettyGson.toJson(payloads))
            }
        }

        val deviceId =
            sessionReplay.deviceId
                ?: return HttpResponseHandle("Device ID is not set", 4)

        val response =
            sessionReplay.sessionReplayServer.buildUploadRequest(
                sessionReplay.getServerUrl(sessionReplay.serverZone),
                sessionReplay.config.apiKey,
                deviceId,
                sessionId,
                sequenceNumber,
                payloads,
                sessionReplay.context.packageName,
                sessionReplay.config.library,
                sessionReplay.getResolvedSampleRate(),
            )
        sessionReplay.bandwidthThrottler.recordUploads(response.bytesSent)
        sessionReplay.sessionReplayLogger.infoLazy(UploadSummary(payloads, response))
        return response
    }

    override suspend fun handleSuspend(
        result: HttpResponseHandle,
        fileName: String,
        events: ArrayList<String>,
    ): Boolean {
        // Every result except a 4xx whose body is exactly "Session Not In Sample" ends up in
        // handleResponse(this, result, fileName).
        if (result.code == 402) {
            return handleResponse(this, result, fileName)
        }

        if (result.code !in 400..499) {
            return handleResponse(this, result, fileName)
        }

        // The stored block is deleted, and the deletion is awaited, before d() runs and false is
        // returned.
        if (result.body == "Session Not In Sample") {
            sessionReplay.sessionReplayLogger.warnLazy(ServerRejectedSessionMessage)
            dispatchers
                .runAsync(
                    StorageDeleteSuspendLambda(
                        sessionReplay,
                        fileName,
                    ),
                ).await()
            resetState()
            return false
        }

        return handleResponse(this, result, fileName)
    }
}
