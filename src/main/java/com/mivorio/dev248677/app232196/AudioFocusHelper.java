package com.mivorio.dev248677.app232196;

import android.content.Context;
import android.media.AudioManager;

/**
 *
 *         Audio focus wrapper class.  Facilitates code reuse of audio focus concepts.
 */
public final class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
    AudioManager audioManager;
    AudioFocusCallback listener;

    /**
     * The AudioManager is fetched once here and reused for every focus request and release.
     */
    public AudioFocusHelper(Context context, AudioFocusCallback callback) {
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.listener = callback;
    }

    /**
     * Abandons audio focus.
     *
     * @return True if successful, false otherwise.
     */
    public final boolean abandonFocus() {
        // Passing this instance lets the AudioManager match the listener that requestFocus
        // registered.
        return (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == this.audioManager.abandonAudioFocus(this));
    }

    /**
     * Requests audio focus.
     *
     * @param focusGain The type of audio focus gain, usually a variation of AudioManager.AUDIOFOCUS_GAIN_*
     * @return True if successful, false otherwise.
     */
    public final boolean requestFocus(int focusGain) {
        // Any result other than GRANTED, such as a refused request, returns false.
        return (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == this.audioManager.requestAudioFocus(
                this,
                // Use the music stream.
                AudioManager.STREAM_MUSIC,
                focusGain));
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.media.AudioManager.OnAudioFocusChangeListener#onAudioFocusChange
     * (int)
     */
    @Override
    public final void onAudioFocusChange(int focusChange) {
        if (this.listener != null) {
            // Focus change values not listed below are ignored.
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    this.listener.onFocusGained();
                    break;

                // Permanent and transient loss both report canDuck as false, so the callback
                // cannot tell them apart.
                case AudioManager.AUDIOFOCUS_LOSS:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    this.listener.onFocusLost(false);
                    break;

                // Only this kind of loss allows playback to continue at lower volume.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    this.listener.onFocusLost(true);
                    break;
            }
        }
    }
}
