/*
 * Supplies the single SoundPool, with at most eight simultaneous streams on the music stream, that
 * all of this manager's SoundEffects share.
 */
package app.audio.sound;

import android.media.AudioManager;
import android.media.SoundPool;

import app.audio.BaseAudioManager;

/**
 * Owns the SoundPool that its SoundEffects are loaded into and played through.
 */
public final class SoundManager extends BaseAudioManager {

    private final SoundPool soundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);

    final SoundPool getSoundPool() {
        return this.soundPool;
    }
}
