/*
 * Declares recording control: start with a tag, pause, resume, stop, cancel and clear, along with
 * state queries and the overlay position.
 */
package com.jalnoren.plugins.interfaces;

/** The recorder. */
public interface RecordService {

    boolean isRecording();

    void setOverlayPosition(String action, float x, float y, float offsetY);

    void pauseRecording();

    void startRecording(String tag);

    void stopRecording();

    float getRecordingDuration();

    void resumeRecording();

    boolean canRecord();

    void clearRecording();

    void cancelRecording();
}
