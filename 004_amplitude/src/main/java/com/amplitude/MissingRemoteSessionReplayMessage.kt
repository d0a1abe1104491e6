/*
 * Supplies the constant missing-session-replay-config warning text, built only when invoked.
 */
package com.amplitude

internal object MissingRemoteSessionReplayMessage : () -> String {
  override fun invoke(): String {
    return "Missing session replay config in remote config"
  }
}
