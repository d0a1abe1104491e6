package com.amplitude

internal class RREventPackReference(private val compressor: EventCompressor) : (RecordingEvent) -> String {
  /**
   * Lets compressor.pack be passed wherever an RREvent-to-String function is expected.
   */
  override fun invoke(recordingEvent: RecordingEvent): String {
    return compressor.encodeEvent(recordingEvent)
  }
}
