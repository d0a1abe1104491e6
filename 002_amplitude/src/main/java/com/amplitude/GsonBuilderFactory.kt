/*
 * Builds a new Gson per call that pretty-prints when serializer.pretty is set; Gson escapes HTML
 * by default, so escaping is disabled only when escapeHTML is false.
 */
package com.amplitude

import com.google.gson.Gson
import com.google.gson.GsonBuilder

internal class GsonBuilderFactory(private val serializer: JsonSerializer) : () -> Gson {
    override fun invoke(): Gson {
        val gsonBuilder = GsonBuilder()

        if (serializer.pretty) {
            gsonBuilder.setPrettyPrinting()
        }

        if (!serializer.escapeHTML) {
            gsonBuilder.disableHtmlEscaping()
        }

        return gsonBuilder.create()
    }
}
