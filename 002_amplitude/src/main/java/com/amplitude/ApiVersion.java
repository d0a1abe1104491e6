/*
 * Holds a mutable static int version and a static initializer block.
 */
package com.amplitude;

public abstract class ApiVersion {
  public static int version;

  static {
    String storeVersion = "[Amplitude]" + "_replay_unsent";
  }
}
