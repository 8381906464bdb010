package com.jalnoren.plugins.interfaces;

/**
 * Sound playback by id. Boxed parameters and a Long duration, as PluginSound (the "Sound" provider)
 * takes and answers them.
 */
public interface SoundService {

    int playSound(String soundName, Boolean isLoop);

    Long getSoundDuration(String soundName);

    void pauseSound(Integer soundId);

    void resumeSound(Integer soundId);

    void stopSound(Integer soundId);

    void pauseAllSound();

    void resumeAllSound();

    void stopAllSound();

    void changeAudioVolume(Integer soundId, Float volume);

    boolean londSoundIsPlaying(Integer soundId);
}
