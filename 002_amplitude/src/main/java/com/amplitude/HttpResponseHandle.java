/*
 * Mutable response holder with a code, a body and a count of bytes sent, printed as
 * SimpleUrlResponse.
 */
package com.amplitude;

public final class HttpResponseHandle {
  public int code;
  public String body;
  public int bytesSent;

  /**
   * Bit 1 of fallback sets the code to -1 instead of 200, and bit 2 drops the description; a
   * fallback of 3 gives code -1 and a null body.
   */
  public HttpResponseHandle(String description, int fallback) {
    int initialCode = 200;
    if ((fallback & 1) != 0) {
      initialCode = -1;
    }
    if ((fallback & 2) != 0) {
      description = null;
    }
    this.code = initialCode;
    this.body = description;
    this.bytesSent = 0;
  }

  @Override
  public String toString() {
    return "SimpleUrlResponse(code=" + this.code + ", body=" + this.body + ")";
  }
}
