package com.amplitude.android.sessionreplay.config

import android.content.SharedPreferences

import com.amplitude.aa
import com.amplitude.core.ServerZone
import com.amplitude.dd
import com.amplitude.l7
import com.amplitude.o5
import com.amplitude.od
import com.amplitude.p3
import com.amplitude.pd
import com.amplitude.s5
import com.amplitude.x7
import com.amplitude.x9
import com.amplitude.y9
import com.amplitude.z9

import com.google.gson.JsonSyntaxException

class RemoteConfigServer(
    serverZone: ServerZone,
    private val logger: dd,
    private val apiKey: String,
    private val packageName: String,
    private val library: String,
    private val storage: o5,
    private val gson: s5,
    serverUrl: String? = null,
) {
    /**
     * Resolved on first use from serverUrl and serverZone.
     */
    private val resolvedUrl by lazy(aa(serverUrl, serverZone))

    fun fetch(): RemoteConfig? {
        val url = resolvedUrl

        // config_keys repeats once per requested sub-config: privacy and sampling.
        val params =
            listOf(
                x7("api_key", apiKey),
                x7("config_keys", "sessionReplay.sr_android_privacy_config"),
                x7("config_keys", "sessionReplay.sr_android_sampling_config"),
            )

        // The API key is sent both as a query parameter and as a bearer token.
        val headers =
            mapOf(
                "Content-Type" to "application/json",
                "Accept" to "*/*",
                "Authorization" to "Bearer $apiKey",
                "X-Client-Version" to p3.a.toString(),
                "X-Client-Bundle-Id" to packageName,
                "X-Client-Library" to library,
                "X-Client-Platform" to "Android",
            )
        val response = od("GET", url, null, headers, params, logger).a()
        return handleResponse(response)
    }

    /**
     * Returns null when the stored JSON is malformed; other exceptions reach the caller.
     */
    fun fetchFromStorage(): RemoteConfig? {
        val remoteConfigJson =
            ((storage as l7).d.value as SharedPreferences).getString(STORAGE_KEY, "")
        try {
            val configsResponse = gson.c.value.fromJson(remoteConfigJson, RemoteConfigResponse::class.java)
            return configsResponse?.remoteConfig
        } catch (e: JsonSyntaxException) {
            logger.d(x9(e))
            return null
        }
    }

    private fun handleResponse(response: pd): RemoteConfig? {
        // Any status other than 200 returns null and leaves the stored copy untouched.
        if (response.a != 200) {
            logger.d(y9(response))
            return null
        } else {
            (storage as l7).a(STORAGE_KEY, response.b ?: "")
            // The body is stored before parsing, so a body that fails to parse is still saved and
            // later read by fetchFromStorage.
            try {
                val responseString = response.b ?: ""
                val configsResponse = gson.c.value.fromJson(responseString, RemoteConfigResponse::class.java)
                return configsResponse?.remoteConfig
            } catch (e: JsonSyntaxException) {
                logger.d(z9(e))
                return null
            }
        }
    }

    companion object {
        /**
         * The same key is written in handleResponse and read in fetchFromStorage.
         */
        const val STORAGE_KEY = "remote-config"
    }
}
