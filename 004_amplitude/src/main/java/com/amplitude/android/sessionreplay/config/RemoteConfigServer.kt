/*
 * Fetches session replay config over HTTP and caches the raw response body in persistent storage.
 * fetch builds a GET request with bearer auth and client headers that asks for the privacy and
 * sampling config keys. It passes the response to handleResponse, which rejects non-200 codes,
 * saves the body under STORAGE_KEY and parses it as a RemoteConfigResponse. fetchFromStorage
 * parses that saved body again, so a later call can get a config without the network.
 */
package com.amplitude.android.sessionreplay.config

import com.amplitude.BadRemoteConfigResponseMessage
import com.amplitude.ClientVersion
import com.amplitude.DiagnosticLogger
import com.amplitude.HttpRequest
import com.amplitude.KeyValueEntry
import com.amplitude.PersistentStorage
import com.amplitude.RemoteConfigParseFailedMessage
import com.amplitude.ReplayObserver
import com.amplitude.SimpleUrlResponse
import com.amplitude.StoredConfigParseFailedMessage
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

internal class RemoteConfigServer(
    private val serverUrl: String,
    private val logger: DiagnosticLogger,
) {
    companion object {
        const val US_SERVER_URL = "https://sr-client-cfg.amplitude.com/config"
        const val EU_SERVER_URL = "https://sr-client-cfg.eu.amplitude.com/config"
        const val STORAGE_KEY = "remote-config"
        val gson =
            Gson()
                .newBuilder()
                .create()
    }

    /**
     * storage must be a PersistentStorage or null; any other ReplayObserver makes the cast throw.
     */
    private fun handleResponse(
        response: SimpleUrlResponse,
        storage: ReplayObserver?,
    ): RemoteConfig? {
        // A non-200 response returns before anything is saved, so the previously cached body is
        // kept.
        if (response.code != 200) {
            logger.log(BadRemoteConfigResponseMessage(response))
            return null
        }

        // Store payload
        (storage as PersistentStorage?)?.savePreference(STORAGE_KEY, response.body ?: "")

        return try {
            // Gson returns null for empty input, so an empty body gives a null config instead of
            // an exception.
            gson.fromJson(response.body ?: "", RemoteConfigResponse::class.java)?.remoteConfig
        } catch (e: JsonSyntaxException) {
            logger.log(RemoteConfigParseFailedMessage(e))
            return null
        }
    }

    fun fetch(
        apiKey: String,
        packageName: String,
        library: String,
        storage: ReplayObserver? = null,
    ): RemoteConfig? {
        // config_keys is sent as two separate query entries, one for each requested key.
        val httpRequest =
            HttpRequest(
                "GET",
                serverUrl,
                null,
                mapOf(
                    "Content-Type" to "application/json",
                    "Accept" to "*/*",
                    "Authorization" to "Bearer $apiKey",
                    "X-Client-Version" to ClientVersion.CURRENT.toString(),
                    "X-Client-Bundle-Id" to packageName,
                    "X-Client-Library" to library,
                    "X-Client-Platform" to "Android",
                ),
                listOf(
                    KeyValueEntry("api_key", apiKey),
                    KeyValueEntry("config_keys", "sessionReplay.sr_android_privacy_config"),
                    KeyValueEntry("config_keys", "sessionReplay.sr_android_sampling_config"),
                ),
                logger,
            )

        val response = httpRequest.execute()
        return handleResponse(response, storage)
    }

    // Restore earlier stored remote config
    fun fetchFromStorage(storage: ReplayObserver): RemoteConfig? {
        return try {
            // The empty default for a missing entry parses to null, so an empty cache returns
            // null; a failed cast is not caught here and reaches the caller.
            val cachedConfig = (storage as PersistentStorage).fetchPreference(STORAGE_KEY, "")
            gson.fromJson(cachedConfig, RemoteConfigResponse::class.java)?.remoteConfig
        } catch (e: JsonSyntaxException) {
            logger.log(StoredConfigParseFailedMessage(e))
            return null
        }
    }
}
