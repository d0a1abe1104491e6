/*
 * Builds a JSON command string made of a command field and, only when a mask level or quality
 * profile is given, a config object holding their lowercase enum names.
 */
package com.amplitude

import com.amplitude.android.sessionreplay.config.MaskLevel
import org.json.JSONObject
import java.util.Locale

internal object SessionReplayCommand {
    fun buildCommand(command: String, maskLevel: MaskLevel? = null, qualityProfile: DeviceProfile? = null): String {
        val payload = JSONObject()
        payload.put("command", command)

        // With neither option set, the output is just {"command":"<command>"} and has no config
        // key.
        if (maskLevel != null || qualityProfile != null) {
            val config = JSONObject()
            if (maskLevel != null) {
                // Locale.ROOT keeps the lowercased name the same whatever the device locale is.
                config.put(
                    "maskLevel",
                    maskLevel.name.lowercase(Locale.ROOT)
                )
            }
            if (qualityProfile != null) {
                config.put(
                    "qualityProfile",
                    qualityProfile.name.lowercase(Locale.ROOT)
                )
            }
            payload.put("config", config)
        }

        return payload.toString()
    }
}
