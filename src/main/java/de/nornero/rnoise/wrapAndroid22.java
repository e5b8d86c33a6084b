/*
 * Adjusts or stops the app's one or two MediaPlayers (from AudioSrv) as audio focus on the music
 * stream changes, but only while the DISABLE_AUDIO bit is set in the shared xipa flags.
 * requestAudioFocus registers the listener and abandonAudioFocus releases it; both must pass the
 * same listener instance for the release to match the request.
 */
package de.nornero.rnoise;

import android.annotation.SuppressLint;
import android.media.AudioManager;
import android.media.MediaPlayer;

final class wrapAndroid22 {
    /**
     * One listener object is held in a field so the instance given to requestAudioFocus is the
     * same one abandonAudioFocus later removes.
     */
    @SuppressLint("NewApi")
    AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            // Unless this flag bit is set in xipa.Flags, every focus change is ignored and
            // playback is left untouched.
            if (xipa.ist(xipa.DISABLE_AUDIO)) {
                MediaPlayer mp = AudioSrv.getMP(1);
                if (mp != null) {
                    // Player 1 must exist for any handling; player 2 is optional and null-checked
                    // at each use.
                    MediaPlayer mp2 = AudioSrv.getMP(2);

                    switch (focusChange) {
                        // Ducking lowers each playing player to 0.2 on MediaPlayer's 0..1 scale.
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                            // Lower the volume
                            float vol = 0.2f;
                            if (mp.isPlaying()) mp.setVolume(vol, vol);
                            if (mp2 != null) if (mp2.isPlaying()) mp2.setVolume(vol, vol);
                            break;
                        // A transient loss mutes to 0 instead of pausing, so playback keeps going
                        // and a later gain can raise it back.
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                            vol = 0;
                            if (mp.isPlaying()) mp.setVolume(vol, vol);
                            if (mp2 != null) if (mp2.isPlaying()) mp2.setVolume(vol, vol);
                            break;
                        // A permanent loss stops playback through AudioSrv, but only if player 1
                        // is playing.
                        case AudioManager.AUDIOFOCUS_LOSS:
                            if (mp.isPlaying()) AudioSrv.stopMPP();
                            break;
                        case AudioManager.AUDIOFOCUS_GAIN:
                            // Gain restores full volume, again only on players that are currently
                            // playing.
                            vol = 1f;
                            // Raise it back to normal
                            if (mp.isPlaying()) mp.setVolume(vol, vol);
                            if (mp2 != null) if (mp2.isPlaying()) mp2.setVolume(vol, vol);
                            break;
                    }
                }
            }
        }
    };

    @SuppressLint({"NewApi", "InlinedApi"})
    protected void requestAudioFocus(AudioManager am) {
        // The request's result is not checked; a null manager is skipped silently.
        if (am != null) am.requestAudioFocus(afChangeListener,
                // Use the music stream.
                AudioManager.STREAM_MUSIC,
                // Request transient focus, others may duck.
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);

    }

    @SuppressLint({"NewApi", "InlinedApi"})
    protected void abandonAudioFocus(AudioManager am) {
        if (am != null) am.abandonAudioFocus(afChangeListener);
    }


}
