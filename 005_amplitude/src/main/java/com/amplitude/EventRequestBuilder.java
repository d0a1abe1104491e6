/*
 * Builds and sends the POST that uploads one batch of replay events. Query parameters carry the
 * device id, session id and sequence number. The JSON body holds version 2 and the events list.
 * Headers carry the bearer token, bundle id, sample rate, hash algorithm name and library string.
 */
package com.amplitude;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

public final class EventRequestBuilder {
   public static final Gson gson = new Gson();
   public final LoggerWrapper logger;

   public EventRequestBuilder(LoggerWrapper logger) {
      this.logger = logger;
   }

   public final SimpleUrlResponse buildRequest(String url, String accessToken, String deviceId, String sessionId, int sequenceNumber, ArrayList events, String bundleId, String libraryVersion, Double sampleRate) {
      // The sequence number is sent as its decimal string, so 7 becomes "7"; mobile_translation is
      // always "false".
      List params = CollectionsKt.listOf(new KeyValue[]{new KeyValue("device_id", deviceId), new KeyValue("session_id", sessionId), new KeyValue("seq_number", String.valueOf(sequenceNumber)), new KeyValue("mobile_translation", "false")});
      Gson gson = EventRequestBuilder.gson;
      int version = ConfigValues.version;
      // The body version is the literal 2, as is the X-Client-Version header below, whatever
      // ConfigValues.version holds.
      String body = gson.toJson(MapsKt.mapOf(new Pair[]{TuplesKt.to("version", 2), TuplesKt.to("events", events)}));
      // sampleRate is turned into a string with toString, so a null Double throws
      // NullPointerException before any request is made.
      Map headers = MapsKt.mapOf(new Pair[]{TuplesKt.to("Content-Type", "application/json"), TuplesKt.to("Accept", "*/*"), TuplesKt.to("Authorization", "Bearer " + accessToken), TuplesKt.to("X-Client-Version", String.valueOf(2)), TuplesKt.to("X-Client-Bundle-Id", bundleId), TuplesKt.to("X-Client-Sample-Rate", sampleRate.toString()), TuplesKt.to("X-Sampling-Hash-Alg", "xxhash32"), TuplesKt.to("X-Client-Library", libraryVersion), TuplesKt.to("X-Client-Platform", "Android")});
      // The result is whatever HttpRequest.execute returns for this POST; the logger is handed on
      // to the request.
      return (new HttpRequest("POST", url, body, headers, params, this.logger)).execute();
   }
}
