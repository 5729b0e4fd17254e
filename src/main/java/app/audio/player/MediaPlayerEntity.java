/*
 * Wraps one MediaPlayer as an AudioEntity and passes each control call straight to it. The
 * package-private constructor limits creation to this package, as in AppHelper.createEntity, which
 * also registers the entity with its manager.
 */
package app.audio.player;

import android.media.MediaPlayer;

import app.audio.AudioEntity;

public final class MediaPlayerEntity extends AudioEntity {

    private final MediaPlayer player;

    MediaPlayerEntity(MediaPlayerManager manager, MediaPlayer player) {
        super(manager);
        this.player = player;
    }

    @Override
    public final void stop() {
        this.player.stop();
    }

    public final void setLooping(boolean looping) {
        this.player.setLooping(looping);
    }

    @Override
    public final void release() {
        this.player.release();
    }

    public final void start() {
        this.player.start();
    }

    public final void startIfStopped() {
        // Starts only when isPlaying reports false, leaving a playing track alone.
        if (!this.player.isPlaying()) {
            this.player.start();
        }
    }

    public final void pause() {
        this.player.pause();
    }


}
