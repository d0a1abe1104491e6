/*
 * Carries the write key used to choose an analytics client.
 */
package com.ralnero.analytics.core;

public interface WhispererData {
    String getWriteKey();
}
