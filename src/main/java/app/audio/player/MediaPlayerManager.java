package app.audio.player;

import app.audio.BaseAudioManager;

/**
 * Concrete BaseAudioManager type required by the MediaPlayerEntity constructor; adds no behaviour.
 */
public final class MediaPlayerManager extends BaseAudioManager {
}
