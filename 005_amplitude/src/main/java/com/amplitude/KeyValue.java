/*
 * Immutable name and value pair, used as a query parameter in EventRequestBuilder.
 */
package com.amplitude;

public final class KeyValue {
   public final String name;
   public final String value;

   public KeyValue(String name, String value) {
      this.name = name;
      this.value = value;
   }
}
