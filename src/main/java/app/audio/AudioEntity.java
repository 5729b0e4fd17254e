/*
 * Base for audio objects that belong to a manager, holding per-channel volumes that start at full
 * 1.0 and the manager given at construction.
 */
package app.audio;

/**
 * Subclasses supply stop and release; BaseAudioManager.releaseAll always calls stop before release.
 */
public abstract class AudioEntity {
    protected float volumeLeft = 1.0f;
    protected float volumeRight = 1.0f;

    private final BaseAudioManager manager;

    public AudioEntity(BaseAudioManager manager) {
        this.manager = manager;
    }

    public abstract void stop();

    public abstract void release();

    protected BaseAudioManager getManager() {
        return this.manager;
    }

    /**
     * Asks the manager on every call instead of keeping a copy.
     */
    protected float getManagerVolume() {
        return this.manager.getVolume();
    }
}
