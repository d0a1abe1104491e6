package com.amplitude

import com.google.gson.Gson

/**
 * Handles sending replay data to the Amplitude ingestion API.
 *
 * The [SessionReplayServer] formats tracking data according to the required
 * protocol and sends it to the Amplitude session replay endpoint.
 *
 * @property logger A [DiagnosticLogger] instance for logging API-related issues.
 */
internal class SessionReplayServer(private val logger: DiagnosticLogger) {

    /**
     * Sends tracking events to the Amplitude ingestion endpoint.
     *
     * This method handles building the request with proper headers and payload,
     * and returns the result of the API call.
     *
     * @param serverUrl The Amplitude endpoint URL for ingestion.
     * @param apiKey The Amplitude API key.
     * @param deviceId The device ID for the current user.
     * @param sessionId The session ID for the current session.
     * @param seqNumber The sequence number of the batch.
     * @param events The list of events to send.
     * @param packageName The application package name for the `X-Client-Bundle-Id` header.
     * @param library The library string for the `X-Client-Library` header.
     * @param sampleRate The sample rate sent in the `X-Client-Sample-Rate` header.
     * @return A [SimpleUrlResponse] containing the result of the API call.
     */
    fun sendEventsList(
        serverUrl: String,
        apiKey: String,
        deviceId: String,
        sessionId: String,
        seqNumber: Int,
        events: ArrayList<TrackingEvent>,
        packageName: String,
        library: String,
        sampleRate: Number,
    ): SimpleUrlResponse {
        // These go to HttpRequest as fields, separate from requestHeaders; mobile_translation is
        // always "false".
        val headers = listOf(
            KeyValueEntry("device_id", deviceId),
            KeyValueEntry("session_id", sessionId),
            KeyValueEntry("seq_number", seqNumber.toString()),
            KeyValueEntry("mobile_translation", "false"),
        )

        // Body shape is {"version":2,"events":[...]}, with events serialized by Gson reflection.
        val body = gson.toJson(
            mapOf(
                "version" to API_VERSION,
                "events" to events
            )
        )

        val requestHeaders = mutableMapOf<String, String>().apply {
            put("Content-Type", "application/json")
            put("Accept", "*/*")
            // The API key is sent as a bearer token.
            put("Authorization", "Bearer $apiKey")

            // Same constant as the body version, so both carry 2.
            put("X-Client-Version", API_VERSION.toString())
            put("X-Client-Bundle-Id", packageName)
            // Uses Number.toString, e.g. 0.5 gives "0.5" and 1 gives "1".
            put("X-Client-Sample-Rate", sampleRate.toString())
            put("X-Sampling-Hash-Alg", "xxhash32")

            put("X-Client-Library", library)
            put("X-Client-Platform", "Android")
        }

        // The response is returned as is; this method makes no retry.
        return HttpRequest(
            method = "POST",
            url = serverUrl,
            data = body,
            headers = requestHeaders,
            fields = headers,
            logger = logger
        ).execute()
    }

    companion object {
        private const val API_VERSION = 2
        /**
         * One Gson instance is shared across calls; Gson is thread-safe.
         */
        private val gson = Gson()
    }
}
