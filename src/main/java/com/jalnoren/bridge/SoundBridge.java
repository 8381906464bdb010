/*
 * Static facade over the audio service looked up under "Sound", fetched again on every call.
 * Playback returns an integer id, and the per-sound pause, resume, stop, volume and playing-state
 * calls take that id back; the bridge keeps no ids itself. When the lookup yields null, each
 * method returns a neutral value: 0 as the id or duration, false for playing, and no action for
 * commands.
 */
package com.jalnoren.bridge;

import com.jalnoren.plugins.interfaces.SoundService;

/**
 * 音频桥接类，用于处理音频播放
 */
public class SoundBridge extends ServiceLocator {

	static public int playSound(String soundFileName, boolean isLoop) {
		SoundService service = getService("Sound");
		// Without a service the id is 0; a caller that keeps it and passes it back later reaches
		// whatever service is registered at that time.
		if (service == null) return 0;
		return service.playSound(soundFileName, isLoop);
	}

	static public float getSoundDuration(String fileName) {
		SoundService service = getService("Sound");
		if (service == null) return 0;
		return service.getSoundDuration(fileName);
	}

	static public void pauseSound(int id) {
		SoundService service = getService("Sound");
		if (service == null) return;
		service.pauseSound(id);
	}

	static public void resumeSound(int id) {
		SoundService service = getService("Sound");
		if (service == null) return;
		service.resumeSound(id);
	}

	static public void stopSound(int id) {
		SoundService service = getService("Sound");
		if (service == null) return;
		service.stopSound(id);
	}

	static public void pauseAllSound() {
		SoundService service = getService("Sound");
		if (service == null) return;
		service.pauseAllSound();
	}

	static public void resumeAllSound() {
		SoundService service = getService("Sound");
		if (service == null) return;
		service.resumeAllSound();
	}

	static public void stopAllSound() {
		SoundService service = getService("Sound");
		if (service == null) return;
		service.stopAllSound();
	}

	static public void changeAudioVolume(int id, float volume) {
		SoundService service = getService("Sound");
		if (service == null) return;
		service.changeAudioVolume(id, volume);
	}

    static public boolean isSoundPlaying(int id) {
        SoundService service = getService("Sound");
        if (service == null) return false;
        // The service-side method is londSoundIsPlaying; the bridge exposes it as isSoundPlaying.
        return service.londSoundIsPlaying(id);
    }
}
