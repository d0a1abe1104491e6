/*
 * Serializes objects to JSON with a Gson whose pretty printing and HTML escaping follow the
 * constructor flags; the Gson is built once, on the first toJson call.
 */
package com.amplitude;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class JsonSerializer {
    public final boolean pretty;
    public final boolean escapeHTML;
    public final Lazy gsonLazy;

    public JsonSerializer(boolean pretty, boolean escapeHTML) {
        this.pretty = pretty;
        this.escapeHTML = escapeHTML;
        // Kotlin's default lazy is synchronized, so concurrent first calls share one Gson.
        gsonLazy = LazyKt.lazy(() -> {
            GsonBuilder builder = new GsonBuilder();
            if (pretty) {
                builder.setPrettyPrinting();
            }
            if (!escapeHTML) {
                builder.disableHtmlEscaping();
            }
            return builder.create();
        });
    }

    // Bit 0 of the mask turns the first flag off.
    public JsonSerializer(int mask) {
        // Mask 0 gives pretty output and mask 1 gives compact output; HTML escaping is off either
        // way.
        this((mask & 1) == 0, false);
    }

    public final String toJson(Object obj) {
        return ((Gson) this.gsonLazy.getValue()).toJson(obj);
    }
}
