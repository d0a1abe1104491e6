/*
 * Builds the JSON string of a command: "command" holds the given text, and an optional "config"
 * object carries the mask level and quality profile. Each enum name is lower-cased with
 * Locale.ROOT, so the result does not depend on the device language.
 */
package com.amplitude;

import com.amplitude.android.sessionreplay.config.MaskLevel;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CommandSerializer {
    public static String buildCommand(String command, MaskLevel maskLevel, DeviceProfile qualityProfile) throws JSONException {
        final JSONObject obj = new JSONObject();
        obj.put("command", command);
        // When both settings are null, "config" is left out entirely rather than sent as an empty
        // object.
        if (maskLevel != null || qualityProfile != null) {
            JSONObject config;
            config = new JSONObject();
            if (maskLevel != null) {
                config.put("maskLevel", maskLevel.name().toLowerCase(Locale.ROOT));
            }
            if (qualityProfile != null) {
                config.put("qualityProfile", qualityProfile.name().toLowerCase(Locale.ROOT));
            }
            obj.put("config", config);
        }
        return obj.toString();

    }
}
