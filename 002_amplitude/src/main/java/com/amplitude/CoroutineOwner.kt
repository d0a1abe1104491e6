package com.amplitude

import com.amplitude.android.sessionreplay.Diagnostics
import com.amplitude.android.sessionreplay.SessionReplayInternal

internal class CoroutineOwner(
    internal val sessionReplay: SessionReplayInternal,
    storage: RotatingFileStore,
    remoteConfig: RemoteConfigProvider,
    logger: SessionReplayLogger,
    recoveredTrueSequence: StorageHolder,
) : SessionStorageHolder(storage, remoteConfig, logger, recoveredTrueSequence) {
    /**
     * Each rejection returns code 4 without building a request. The checks run in this order:
     * capture enabled, opt-out, block uri, sampling, device id.
     */
    override fun upload(
        payloads: ArrayList<Any>,
        storageResolver: String,
    ): HttpResponse {
        if (!sessionReplay.getResolvedCaptureEnabled()) {
            return HttpResponse(message = "Session replay is disabled", code = 4)
        }

        if (sessionReplay.optOut) {
            return HttpResponse(message = "Session is opted out", code = 4)
        }

        // The first parsed component is sent as sessionId and drives sampling. The second is sent
        // as payloadId.
        val (compressed, sessionId) =
            sessionReplay.parseDataBlockUri("replay-sequence", storageResolver) ?: run {
                // invalid data block uri, skip it
                Diagnostics.trackError("InvalidDataBlockUri", "upload")
                sessionReplay.sessionReplayLogger.d(InvalidStorageUriLog(storageResolver))
                return HttpResponse(message = "Invalid session replay storage block uri", code = 4)
            }

        if (!sessionReplay.isSessionInSample(compressed)) {
            return HttpResponse(message = "Session not in sample", code = 4)
        }
        sessionReplay.sessionReplayLogger.a(UploadingEventsMessage(payloads))

        // Payloads are serialized for logging only when a logger exists and logPayloads is set.
        sessionReplay.logger?.let {
            if (sessionReplay.internalOptions.logPayloads) {
                it.debug(sessionReplay.prettyGson.toJson2(payloads))
            }
        }

        val deviceId =
            sessionReplay.deviceId
                ?: return HttpResponse(message = "Device ID is not set", code = 4)

        val payload =
            sessionReplay.sessionReplayServer.buildUploadRequest(
                httpServer = sessionReplay.getServerUrl(sessionReplay.serverZone),
                apiKey = sessionReplay.config.amplitudeApiKey,
                deviceId = deviceId,
                sessionId = compressed,
                payloadId = sessionId,
                jsonPayload = payloads,
                appPackageName = sessionReplay.context.packageName,
                extra = sessionReplay.config.extra,
                sampleRate = sessionReplay.getResolvedSampleRate(),
            )
        sessionReplay.bandwidthThrottler.a(payload.retryCount)
        sessionReplay.sessionReplayLogger.a(UploadSummary(payloads, payload))
        return payload
    }

    override suspend fun uploadWithRetry(
        result: HttpResponse,
        url: String,
        events: ArrayList<Any>,
    ): Boolean {
        // Every result except a 4xx whose body is exactly "Session Not In Sample" ends up in
        // a(result, url).
        if (result.code == 402) {
            return a(result, url)
        }

        if (result.code !in 400..499) {
            return a(result, url)
        }

        // The stored block is deleted, and the deletion is awaited, before d() runs and false is
        // returned.
        if (result.body == "Session Not In Sample") {
            sessionReplay.sessionReplayLogger.c(ServerRejectedSessionMessage())
            sessionReplay.sessionReplayDispatchers
                .b(
                    StorageDeleteSuspendLambda(
                        sessionReplay,
                        url,
                    ),
                ).await()
            d()
            return false
        }

        return a(result, url)
    }
}
