/*
 * Remote privacy settings; defaultMaskLevel is null when the server omits it.
 */
package com.amplitude.android.sessionreplay.config

import com.google.gson.annotations.SerializedName

data class RemotePrivacyConfig(
    @SerializedName("defaultMaskLevel") val maskLevel: MaskLevel? = null,
)
