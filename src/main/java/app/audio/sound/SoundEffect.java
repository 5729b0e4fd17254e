/*
 * Plays, stops and unloads one SoundPool sound, scaling its left and right volumes by the
 * manager's volume each time it plays.
 */
package app.audio.sound;

import android.media.SoundPool;

import app.audio.AudioEntity;

/**
 * One sound loaded into the manager's SoundPool. Package-private, so effects come from
 * SoundEffectLoader.load, which also registers them with the manager.
 */
public final class SoundEffect extends AudioEntity {

    private final int soundId;

    /**
     * Stays 0 until the first play, and each play overwrites it, so stop only reaches the most
     * recent stream.
     */
    private int streamId = 0;

    SoundEffect(SoundManager manager, int soundId) {
        super(manager);
        this.soundId = soundId;
    }

    private SoundPool getSoundPool() {
        return ((SoundManager) this.getManager()).getSoundPool();
    }

    public final void play() {
        final float volume = this.getManagerVolume();
        // Uses priority 1, no loop (0) and normal rate 1.0f; for example, a volumeLeft of 0.5 with
        // a manager volume of 0.8 plays the left channel at 0.4.
        this.streamId = this.getSoundPool().play(this.soundId, this.volumeLeft * volume, this.volumeRight * volume, 1, 0, 1.0f);
    }

    @Override
    public final void stop() {
        this.getSoundPool().stop(this.streamId);
    }

    @Override
    public final void release() {
        this.getSoundPool().unload(this.soundId);
    }
}
