/*
 * Fetches session replay remote config over HTTP and caches the raw response in storage under
 * STORAGE_KEY. fetch sends a GET, and handleResponse stores a 200 body and then parses it.
 * fetchFromStorage later parses that same cached text. Both paths parse into the
 * RemoteConfigResponse envelope and return its nullable config.
 */
package com.amplitude.android.sessionreplay.config


import com.amplitude.ServerZoneConfigUrl
import com.amplitude.core.ServerZone
import com.amplitude.SessionReplayLogger
import com.amplitude.BaseSessionStorage
import com.amplitude.EventStorage
import com.amplitude.HttpRequest
import com.amplitude.ApiVersion
import com.amplitude.HttpResponseHandle
import com.amplitude.JsonSerializer
import com.amplitude.QueryParam
import com.amplitude.RemoteConfigParseErrorMessage
import com.amplitude.RemoteConfigError
import com.amplitude.RemoteConfigErrorLambda

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

class RemoteConfigServer(
    serverZone: ServerZone,
    private val logger: SessionReplayLogger,
    private val apiKey: String,
    private val packageName: String,
    private val library: String,
    private val storage: EventStorage,
    private val gson: JsonSerializer,
    serverUrl: String? = null,
) {
    /**
     * Resolved on first access from the optional serverUrl and the zone, then reused for every
     * fetch.
     */
    private val resolvedUrl by lazy(ServerZoneConfigUrl(serverUrl, serverZone))

    fun fetch(): RemoteConfig? {
        val url = resolvedUrl

        // config_keys is repeated, once per key, so one request asks for both the privacy config
        // and the sampling config.
        val params =
            listOf(
                QueryParam("api_key", apiKey),
                QueryParam("config_keys", "sessionReplay.sr_android_privacy_config"),
                QueryParam("config_keys", "sessionReplay.sr_android_sampling_config"),
            )

        val headers =
            mapOf(
                "Content-Type" to "application/json",
                "Accept" to "*/*",
                "Authorization" to "Bearer $apiKey",
                "X-Client-Version" to ApiVersion.version.toString(),
                "X-Client-Bundle-Id" to packageName,
                "X-Client-Library" to library,
                "X-Client-Platform" to "Android",
            )
        val response = HttpRequest("GET", url, null, headers, params, logger).send()
        return handleResponse(response)
    }

    fun fetchFromStorage(): RemoteConfig? {
        val remoteConfigJson =
            (storage as BaseSessionStorage).prefs.value.getString(STORAGE_KEY, "")
        try {
            val configsResponse = (gson.gsonLazy.value as Gson).fromJson(remoteConfigJson, RemoteConfigResponse::class.java)
            return configsResponse?.remoteConfig
        } catch (e: JsonSyntaxException) {
            // Only malformed JSON turns into null here; any other exception reaches the caller.
            logger.warnLazy(RemoteConfigParseErrorMessage(e))
            return null
        }
    }

    private fun handleResponse(response: HttpResponseHandle): RemoteConfig? {
        // Any status other than 200 returns null and leaves the cached config as it was.
        if (response.code != 200) {
            logger.warnLazy(RemoteConfigError(response))
            return null
        } else {
            (storage as BaseSessionStorage).putString(STORAGE_KEY, response.body ?: "")
            try {
                val responseString = response.body ?: ""
                val configsResponse = (gson.gsonLazy.value as Gson).fromJson(responseString, RemoteConfigResponse::class.java)
                return configsResponse?.remoteConfig
            } catch (e: JsonSyntaxException) {
                logger.warnLazy(RemoteConfigErrorLambda(e))
                return null
            }
        }
    }

    companion object {
        const val STORAGE_KEY = "remote-config"
    }
}
