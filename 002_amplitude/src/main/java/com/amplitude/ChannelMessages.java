package com.amplitude;

import com.amplitude.android.sessionreplay.config.MaskLevel;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ChannelMessages {
    /**
     * Builds a command JSON string for the channel.
     *
     * @param command the command name
     * @param maskLevel Privacy mask level enum, or null for defaults
     * @param qualityProfile Quality profile enum, or null for defaults
     * @return JSON string ready to send over the channel
     */
    public static String buildCommand(String command, MaskLevel maskLevel, QualityProfile qualityProfile)
            throws JSONException {
        JSONObject json = new JSONObject();
        json.put("command", command);
        // The config object is left out entirely when both arguments are null.
        if (maskLevel != null || qualityProfile != null) {
            JSONObject config = new JSONObject();
            if (maskLevel != null) {
                // Locale.ROOT keeps the lowercase enum name the same on every device locale, such
                // as Turkish with its dotted i.
                config.put("maskLevel", maskLevel.name().toLowerCase(Locale.ROOT));
            }
            if (qualityProfile != null) {
                config.put("qualityProfile", qualityProfile.name().toLowerCase(Locale.ROOT));
            }
            json.put("config", config);
        }
        return json.toString();
    }
}
