/*
 * Fetches session replay remote config over HTTP and reads back the last response saved in
 * storage. fetch sends a synchronous GET, and handleResponse checks the status, saves the raw body
 * under STORAGE_KEY and parses it as a RemoteConfigResponse. fetchFromStorage parses that same
 * saved string, so both paths produce the same RemoteConfig type.
 */
package com.amplitude.android.sessionreplay.config

import com.amplitude.FetchRemoteConfigErrorMessage
import com.amplitude.HttpRequest
import com.amplitude.KeyValue
import com.amplitude.LoggerWrapper
import com.amplitude.RemoteConfigParseError
import com.amplitude.RemoteConfigParseErrorMessage
import com.amplitude.SimpleUrlResponse
import com.amplitude.StorageBackend
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

internal class RemoteConfigServer(
    private val serverUrl: String,
    private val logger: LoggerWrapper,
) {
    private fun handleResponse(response: SimpleUrlResponse, storage: StorageBackend?): RemoteConfig? {
        // Only exactly 200 counts as success; a 204, for example, returns null and leaves storage
        // untouched.
        if (response.code != 200) {
            logger.warnLazily { FetchRemoteConfigErrorMessage(response) }
            return null
        }
        // The body is saved before it is parsed, so a malformed body is still stored and later
        // fails again in fetchFromStorage. A null body is saved as an empty string.
        storage?.putPreference(STORAGE_KEY, response.body ?: "")
        try {
            val remoteConfigResponse = gson.fromJson(response.body ?: "", RemoteConfigResponse::class.java)
            return remoteConfigResponse?.remoteConfig
        } catch (e: JsonSyntaxException) {
            logger.warnLazily { RemoteConfigParseError(e) }
            return null
        }
    }

    /**
     * When storage is null, the response is parsed but not saved.
     */
    fun fetch(apiKey: String, packageName: String, library: String, storage: StorageBackend? = null): RemoteConfig? {
        // The config_keys key appears twice, once for each requested config.
        val query = listOf(
            KeyValue("api_key", apiKey),
            KeyValue("config_keys", "sessionReplay.sr_android_privacy_config"),
            KeyValue("config_keys", "sessionReplay.sr_android_sampling_config"),
        )
        val headers = mapOf(
            "Content-Type" to "application/json",
            "Accept" to "*/*",
            "Authorization" to "Bearer $apiKey",
            "X-Client-Version" to 2.toString(),
            "X-Client-Bundle-Id" to packageName,
            "X-Client-Library" to library,
            "X-Client-Platform" to "Android"
        )
        val result = HttpRequest("GET", serverUrl, headers = headers, queryParams = query, logger = logger).execute()
        return handleResponse(result, storage)
    }

    /**
     * Reads the key that handleResponse writes; a missing preference is parsed as an empty string.
     */
    fun fetchFromStorage(storage: StorageBackend): RemoteConfig? {
        val result = storage.getPreference(STORAGE_KEY) ?: ""
        try {
            val remoteConfigResponse = gson.fromJson(result, RemoteConfigResponse::class.java)
            return remoteConfigResponse?.remoteConfig
        } catch (e: JsonSyntaxException) {
            logger.warnLazily { RemoteConfigParseErrorMessage(e) }
            return null
        }
    }

    /**
     * The factory in RemoteConfigServerKt repeats the URL strings as literals instead of using
     * these constants, so both places must change together.
     */
    companion object {
        const val US_SERVER_URL = "https://sr-client-cfg.amplitude.com/config"
        const val EU_SERVER_URL = "https://sr-client-cfg.eu.amplitude.com/config"
        const val STORAGE_KEY = "remote-config"
        val gson: Gson = Gson().newBuilder().create()
    }
}
