/*
 * Base class for the Robolectric tests that sets shared state up before each test and offers small
 * view lookups. It registers a one-second media entry for the app's raw resource and clears both
 * stores' static instances, so each test begins with fresh progress and hint data. The helpers
 * return a drawable's source resource id, a view's visibility and the music player.
 */
package com.dalrelia.movepuzzle;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;

import com.dalrelia.movepuzzle.store.HintStore;
import com.dalrelia.movepuzzle.store.ProgressStore;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * Lets MediaPlayer.create find the raw music under Robolectric, and drops the stores' singletons
 * that would keep the previous test's application.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    @Before
    public void prepareApp() {
        // Registers media info for the resource URI built from the package name and this id;
        // MediaInfo(1000, 0) gives a 1000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.dalrelia.movepuzzle/" + 0x7f050000),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        ReflectionHelpers.setStaticField(ProgressStore.class, "instance", null);
        ReflectionHelpers.setStaticField(HintStore.class, "instance", null);
    }

    static int imageOf(Activity activity, int id) {
        // Returns the resource id the ImageView's drawable was created from, so tests compare ids
        // instead of images.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The MediaPlayer behind the app's background music. */
    static MediaPlayer music(MyApp app) {
        // Reads MyApp's backgroundMusic field and then that object's player field by reflection;
        // this fails when backgroundMusic is null.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(app, "backgroundMusic"), "player");
    }

    static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
