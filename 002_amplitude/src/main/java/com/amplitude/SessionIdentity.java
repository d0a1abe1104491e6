/*
 * Turns a recording event into a string payload. The event is serialized to JSON, tagged with
 * version v1, deflated and then written again as a JSON string literal. compress maps each
 * compressed byte to one ISO-8859-1 character.
 */
package com.amplitude;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.zip.Deflater;

import kotlin.collections.ArraysKt;

import org.json.JSONException;
import org.json.JSONObject;

public final class SessionIdentity {
    public final JsonSerializer serializer;

    public SessionIdentity(JsonSerializer serializer) {
        this.serializer = serializer;
    }

    public final String encode(RecordingEvent event) throws JSONException {
        // Reparsing the Gson output as a JSONObject allows the version key to be added.
        JSONObject object = new JSONObject(serializer.toJson(event));
        object.put("v", "v1");
        String jsonString = object.toString();
        return serializer.toJson(compress(jsonString));
    }

    /**
     * Deflates the UTF-8 bytes of the given value and returns the compressed bytes
     * as an ISO-8859-1 string.
     */
    private static String compress(String value) {
        byte[] encoded = value.getBytes(Charset.forName("UTF-8"));
        byte[] encodedOut = new byte[encoded.length * 4];
        Deflater deflater = new Deflater();
        deflater.setInput(encoded);
        deflater.finish();
        int compressedDataLength = deflater.deflate(encodedOut);
        deflater.end();
        // ISO-8859-1 maps each byte value from 0 to 255 to one character, so the bytes survive the
        // string round trip.
        return new String(ArraysKt.copyOfRange(encodedOut, 0, compressedDataLength), StandardCharsets.ISO_8859_1);
    }
}
