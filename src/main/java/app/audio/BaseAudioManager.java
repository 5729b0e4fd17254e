/*
 * Keeps the audio entities added through addEntity in one list, together with a volume field that
 * subclasses share. releaseAll stops and releases every entity and then empties the list, so
 * nothing is left to stop afterwards.
 */
package app.audio;

import com.base.common.log.LogUtil;

import java.util.ArrayList;

public abstract class BaseAudioManager {

    /**
     * Entities keep their order of addition, and releaseAll walks them from the end. Duplicates
     * are not rejected, so an entity added twice would be stopped and released twice.
     */
    protected final ArrayList<AudioEntity> entities = new ArrayList<>();
    protected float volume = 1.0f;

    public float getVolume() {
        return this.volume;
    }

    public void addEntity(AudioEntity entity) {
        this.entities.add(entity);
    }

    /**
     * Walks backwards, stopping then releasing each entity, and clears the list only after the
     * loop; an exception midway leaves the list untouched.
     */
    public void releaseAll() {
        // stop, release and clear entities
        for (int i = this.entities.size() - 1; i >= 0; i--) {
            final AudioEntity entity = this.entities.get(i);
            entity.stop();
            entity.release();
        }

        this.entities.clear();
    }

    public boolean hasEntities() {
        boolean ret = !this.entities.isEmpty();
        // Logs the result and the list size at debug level on every call.
        LogUtil.debug("BaseAudioManager", "audio manager has entity, ret: " + ret + ", size: " + entities.size());
        return ret;
    }
}
