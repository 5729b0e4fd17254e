/*
 * Turns an asset path into a SoundEffect loaded through the manager's SoundPool and registered
 * with that manager.
 */
package app.audio.sound;

import android.content.Context;
import android.content.res.AssetFileDescriptor;

import java.io.IOException;

public final class SoundEffectLoader {

    /**
     * Loads an asset (stored uncompressed) into the manager's SoundPool and registers the effect
     * with the manager. A missing asset throws.
     */
    public static SoundEffect load(SoundManager manager, Context context, String assetPath) throws IOException {
        final AssetFileDescriptor descriptor = context.getAssets().openFd(assetPath);
        // The sound id that SoundPool.load returns, loaded at priority 1, becomes the effect's id
        // for play and unload.
        final SoundEffect effect = new SoundEffect(manager, manager.getSoundPool().load(descriptor, 1));
        descriptor.close();
        // Once registered, the effect is unloaded by the manager's releaseAll.
        manager.addEntity(effect);
        return effect;
    }
}
