package com.amplitude

internal class RREventPackReference(private val compressor: EventCompressor) : (RecordingEvent) -> String {
  /**
   * Lets compressor.encodeEvent be passed wherever a RecordingEvent-to-String function is expected.
   */
  override fun invoke(recordingEvent: RecordingEvent): String {
    return compressor.encodeEvent(recordingEvent)
  }
}
