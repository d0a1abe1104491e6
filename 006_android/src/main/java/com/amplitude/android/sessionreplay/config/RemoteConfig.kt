/*
 * Gson model for the "sessionReplay" block, which may be absent; toString renders the model as
 * JSON through one shared Gson instance.
 */
package com.amplitude.android.sessionreplay.config

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

data class RemoteConfig(
    @SerializedName("sessionReplay")
    val sessionReplayConfig: SessionReplayConfig?,
) {
    override fun toString(): String = gson.toJson(this)

    companion object {
        val gson: Gson = Gson().newBuilder().create()
    }
}
