/*
 * Builds and sends the replay upload request. Device id, session id, sequence number and a fixed
 * mobile_translation=false go in the query string. The events go in a JSON body with a version
 * field. Headers carry the API key as a Bearer token, the bundle id, sample rate, library name,
 * platform and xxhash32 as the sampling hash algorithm. It returns the handle that send() gives
 * back.
 */
package com.amplitude;

import java.util.ArrayList;
import java.util.List;

import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

public final class UploadRequestBuilder {
    public final SessionReplayLogger logger;
    public final JsonSerializer jsonSerializer;

    public UploadRequestBuilder(SessionReplayLogger logger, JsonSerializer jsonSerializer) {
        logger.getClass();
        jsonSerializer.getClass();
        this.logger = logger;
        this.jsonSerializer = jsonSerializer;
    }

    public final HttpResponseHandle buildUploadRequest(String url, String apiKey, String deviceId, String sessionId, int sequenceNumber, ArrayList events, String bundleId, String library, double sampleRate) {
        // url, apiKey, bundleId and library are null-checked; deviceId, sessionId and events are
        // not.
        url.getClass();
        apiKey.getClass();
        bundleId.getClass();
        library.getClass();
        // The sequence number is sent as decimal text, e.g. 7 becomes seq_number=7.
        List queryParams = CollectionsKt.listOf(new QueryParam("device_id", deviceId), new QueryParam("session_id", sessionId), new QueryParam("seq_number", String.valueOf(sequenceNumber)), new QueryParam("mobile_translation", "false"));
        // The body version and X-Client-Version are both fixed at 2, not taken from ApiVersion;
        // sampleRate is sent as its double text, e.g. 0.5 becomes "0.5".
        return new HttpRequest("POST", url, jsonSerializer.toJson(MapsKt.mapOf(TuplesKt.to("version", 2), TuplesKt.to("events", events))), MapsKt.mapOf(TuplesKt.to("Content-Type", "application/json"), TuplesKt.to("Accept", "*/*"), TuplesKt.to("Authorization", "Bearer " + apiKey), TuplesKt.to("X-Client-Version", String.valueOf(2)), TuplesKt.to("X-Client-Bundle-Id", bundleId), TuplesKt.to("X-Client-Sample-Rate", String.valueOf(sampleRate)), TuplesKt.to("X-Sampling-Hash-Alg", "xxhash32"), TuplesKt.to("X-Client-Library", library), TuplesKt.to("X-Client-Platform", "Android")), queryParams, this.logger).send();
    }
}
