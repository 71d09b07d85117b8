package com.calroria.multitenant.utils;

import android.content.Context;
import android.media.AudioManager;

/**
 * In-call audio of the video survey: holds the voice-call audio focus and switches the
 * speakerphone. init turns the speakerphone on; the headset receiver of VideoActivity turns it off
 * while a headset is plugged in.
 */
public class AudioHelper {

    private AudioManager audioManager;

    public AudioHelper(Context context) {
        audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Takes the voice-call audio focus, switches to communication mode and turns the speakerphone
     * on.
     */
    public void init() {
        audioManager.requestAudioFocus(null, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN);
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        setSpeakerphoneOn(true);
    }

    public void setSpeakerphoneOn(boolean on) {
        audioManager.setSpeakerphoneOn(on);
    }

    /**
     * Gives the focus back, turns the speakerphone off and returns to normal mode.
     */
    public void stop() {
        audioManager.setSpeakerphoneOn(false);
        audioManager.setMode(AudioManager.MODE_NORMAL);
        audioManager.abandonAudioFocus(null);
    }

    public void release() {
        audioManager = null;
    }
}
