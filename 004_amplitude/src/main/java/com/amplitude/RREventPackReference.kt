package com.amplitude

internal class RREventPackReference(private val compressor: EventCompressor) : (RREvent) -> String {
  /**
   * Lets compressor.pack be passed wherever an RREvent-to-String function is expected.
   */
  override fun invoke(recordingEvent: RREvent): String {
    return compressor.pack(recordingEvent)
  }
}
