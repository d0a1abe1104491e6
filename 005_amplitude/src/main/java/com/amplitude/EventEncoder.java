/*
 * Turns a replay event into a JSON string literal that holds its deflate-compressed JSON, tagged
 * with version v1.
 */
package com.amplitude;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.charset.StandardCharsets;
import java.util.zip.Deflater;

import kotlin.collections.ArraysKt;

import org.json.JSONException;
import org.json.JSONObject;

public final class EventEncoder {
   /**
    * Null fields are written as explicit JSON nulls instead of being left out.
    */
   public final Gson gson = (new GsonBuilder()).serializeNulls().create();

   public final String compressEvent(ReplayEvent event) throws JSONException {
      JSONObject json = new JSONObject(this.gson.toJson(event));
      // Adds the v field after Gson serializes the event, so the compressed payload always carries
      // it.
      json.put("v", "v1");
      String eventString = json.toString();
      byte[] raw = eventString.getBytes(StandardCharsets.UTF_8);
      // The output buffer is four times the input length; only the prefix that deflate reports as
      // written is kept below.
      byte[] compressed = new byte[raw.length * 4];
      Deflater deflater = new Deflater();
      deflater.setInput(raw);
      deflater.finish();
      int compressedDataLength = deflater.deflate(compressed);
      deflater.end();
      compressed = ArraysKt.copyOfRange(compressed, 0, compressedDataLength);
      // ISO-8859-1 maps each byte value 0-255 to exactly one char, so the compressed bytes carry
      // over unchanged into the string that Gson then escapes.
      String compressedString = new String(compressed, StandardCharsets.ISO_8859_1);
      return this.gson.toJson(compressedString);
   }
}
