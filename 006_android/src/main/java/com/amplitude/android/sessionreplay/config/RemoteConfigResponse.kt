package com.amplitude.android.sessionreplay.config

import com.google.gson.annotations.SerializedName

/**
 * Top-level JSON wrapper; the config sits under the "configs" key.
 */
class RemoteConfigResponse(
    @SerializedName("configs")
    val remoteConfig: RemoteConfig?,
)
