/*
 * Holds the sessionReplay section of a remote config response, and toString renders it back to
 * JSON using a shared Gson.
 */
package com.amplitude.android.sessionreplay.config

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

internal data class RemoteConfig(
    @SerializedName("sessionReplay")
    val sessionReplayConfig: SessionReplayConfig?,
) {
    override fun toString(): String = gson.toJson(this)
    companion object {
        val gson: Gson = Gson().newBuilder().create()
    }
}
