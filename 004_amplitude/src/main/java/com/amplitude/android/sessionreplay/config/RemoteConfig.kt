/*
 * Remote payload whose sessionReplay JSON field holds the session replay config; toString turns
 * the object back into JSON with a shared Gson instance.
 */
package com.amplitude.android.sessionreplay.config

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

internal data class RemoteConfig(
    @SerializedName("sessionReplay") val sessionReplayConfig: SessionReplayConfig?,
) {
    companion object {
        val gson =
            Gson()
                .newBuilder()
                .create()
    }

    override fun toString(): String {
        return gson.toJson(this)
    }
}
