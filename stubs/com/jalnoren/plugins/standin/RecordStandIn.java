package com.jalnoren.plugins.standin;

import android.os.SystemClock;

import com.jalnoren.plugins.interfaces.RecordService;

/**
 * Stands in for the "Record" and "RecordNew" providers (one instance per key), the recorder module:
 * no sound is captured; it keeps the recording state and times the recording on the clock.
 */
public class RecordStandIn implements RecordService {

    private String tag;
    private boolean recording;
    private boolean paused;
    private long startedAt;
    private long recordedMillis;
    private String overlay = "";

    public boolean canRecord() {
        Calls.print(this, "canRecord", "true");
        return true;
    }

    public boolean isRecording() {
        Calls.print(this, "isRecording", String.valueOf(recording && !paused));
        return recording && !paused;
    }

    public void setOverlayPosition(String action, float x, float y, float offsetY) {
        overlay = action + " at " + x + "," + (y + offsetY);
        Calls.print(this, "setOverlayPosition", "overlay " + overlay, action, x, y, offsetY);
    }

    public void startRecording(String tag) {
        this.tag = tag;
        recording = true;
        paused = false;
        recordedMillis = 0;
        startedAt = SystemClock.uptimeMillis();
        Calls.print(this, "startRecording", "recording " + tag, tag);
    }

    public void pauseRecording() {
        if (recording && !paused) {
            recordedMillis += SystemClock.uptimeMillis() - startedAt;
            paused = true;
        }
        Calls.print(this, "pauseRecording", state());
    }

    public void resumeRecording() {
        if (recording && paused) {
            startedAt = SystemClock.uptimeMillis();
            paused = false;
        }
        Calls.print(this, "resumeRecording", state());
    }

    public void stopRecording() {
        if (recording && !paused) {
            recordedMillis += SystemClock.uptimeMillis() - startedAt;
        }
        recording = false;
        paused = false;
        Calls.print(this, "stopRecording", "stopped " + tag + " after " + recordedMillis + " ms");
    }

    public float getRecordingDuration() {
        long millis = recordedMillis + (recording && !paused ? SystemClock.uptimeMillis() - startedAt : 0);
        Calls.print(this, "getRecordingDuration", millis / 1000f + " s");
        return millis / 1000f;
    }

    public void cancelRecording() {
        recording = false;
        paused = false;
        recordedMillis = 0;
        Calls.print(this, "cancelRecording", "cancelled " + tag);
    }

    public void clearRecording() {
        tag = null;
        recordedMillis = 0;
        Calls.print(this, "clearRecording", "cleared");
    }

    private String state() {
        return (recording ? (paused ? "paused " : "recording ") + tag : "not recording") + ", " + recordedMillis + " ms kept";
    }
}
