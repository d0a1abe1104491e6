/*
 * Turns a RecordingEvent into a compact JSON string in four steps. Gson serializes it with nulls
 * kept, a "v" field is added, and the UTF-8 bytes are deflated. Each compressed byte then becomes
 * one character of a string, which is JSON-encoded.
 */
package com.amplitude

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets
import java.util.zip.Deflater
import org.json.JSONObject

class EventCompressor {
    private val gson: Gson = GsonBuilder().serializeNulls().create()

    fun encodeEvent(event: RecordingEvent): String {
        val eventString: String = this.gson.toJson(event)
        val jsonObject: JSONObject = JSONObject(eventString)
        jsonObject.put("v", "v1")
        val inputString: String = jsonObject.toString()
        val inputBytes: ByteArray = inputString.toByteArray(Charset.forName("UTF-8"))
        // The buffer is four times the input size, and only the first compressedSize bytes are
        // kept further down.
        val compressedData: ByteArray = ByteArray(inputBytes.size * 4)

        val compressor: Deflater = Deflater()
        compressor.setInput(inputBytes)
        compressor.finish()

        val compressedSize: Int = compressor.deflate(compressedData)
        compressor.end()

        val output: ByteArray = compressedData.copyOfRange(0, compressedSize)
        // ISO-8859-1 maps each byte value 0–255 to exactly one char, so the binary data survives
        // as a string.
        val compressedString = String(output, StandardCharsets.ISO_8859_1)
        return this.gson.toJson(compressedString)
    }
}
