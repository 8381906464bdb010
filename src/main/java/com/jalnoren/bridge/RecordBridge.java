/*
 * Static facade over a recording service, with the service picked again on every call by a single
 * private selector. When neither candidate is available, each method returns a neutral value:
 * false for queries, 0 for the duration, and no action for commands. Because the choice is remade
 * per call, a sequence such as start, pause, resume and stop can reach different services if what
 * is registered changes in between.
 */
package com.jalnoren.bridge;

import com.jalnoren.plugins.interfaces.RecordService;

/**
 * 录音桥接类，优先使用Record插件，否则使用RecordNew插件
 */
public class RecordBridge extends ServiceLocator {

    /**
     * Tries "Record" first and asks for "RecordNew" only when that lookup is null; if both are
     * null the caller gets null and takes its fallback.
     */
    private static RecordService getRecordTarget() {
        RecordService service = getService("Record");
        if (service == null) {
            service = getService("RecordNew");
        }
        return service;
    }

    public static boolean isRecording() {
        RecordService service = getRecordTarget();
        if (service == null) return false;
        return service.isRecording();
    }

    public static void setOverlayPosition(String action, float x, float y, float offsetY) {
        RecordService service = getRecordTarget();
        if (service == null) return;
        service.setOverlayPosition(action, x, y, offsetY);
    }

    public static void pauseRecording() {
        RecordService service = getRecordTarget();
        if (service == null) return;
        service.pauseRecording();
    }

    public static void startRecording(String tag) {
        RecordService service = getRecordTarget();
        if (service == null) return;
        service.startRecording(tag);
    }

    public static void stopRecording() {
        RecordService service = getRecordTarget();
        if (service == null) return;
        service.stopRecording();
    }

    public static float getRecordingDuration() {
        RecordService service = getRecordTarget();
        // Without a service this is 0, the same as a recording of zero length.
        if (service == null) return 0;
        return service.getRecordingDuration();
    }

    public static void resumeRecording() {
        RecordService service = getRecordTarget();
        if (service == null) return;
        service.resumeRecording();
    }

    public static boolean canRecord() {
        RecordService service = getRecordTarget();
        if (service == null) return false;
        return service.canRecord();
    }

    public static void clearRecording() {
        RecordService service = getRecordTarget();
        if (service == null) return;
        service.clearRecording();
    }

    /**
     * 取消录音
     */
    public static void cancelRecording() {
        RecordService service = getRecordTarget();
        if (service == null) return;
        service.cancelRecording();
    }
}
