package app.audio.player;

import app.audio.AudioManager2;

/**
 * Concrete AudioManager2 type required by the MediaPlayerEntity constructor; adds no behaviour.
 */
public final class MediaPlayerManager extends AudioManager2 {
}
