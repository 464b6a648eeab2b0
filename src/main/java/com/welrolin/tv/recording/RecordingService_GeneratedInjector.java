/*
 * Declares the method a component implements to inject a RecordingService's fields.
 */
package com.welrolin.tv.recording;

public interface RecordingService_GeneratedInjector {
  void injectRecordingService(RecordingService recordingService);
}
