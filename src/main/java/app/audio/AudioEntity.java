package app.audio;

/**
 * Subclasses supply stop and release; AudioManager2.releaseAll always calls stop before release.
 */
public abstract class AudioEntity {
    protected float volumeLeft = 1.0f;
    protected float volumeRight = 1.0f;

    private final AudioManager2 manager;

    public AudioEntity(AudioManager2 manager) {
        this.manager = manager;
    }

    public abstract void stop();

    public abstract void release();

    protected AudioManager2 getManager() {
        return this.manager;
    }

    protected float getManagerVolume() {
        return this.manager.getVolume();
    }
}
