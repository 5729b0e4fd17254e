/*
 * Runs the launcher activity through Robolectric's full startup, prints a one-line summary of the
 * menu, then checks what startup left behind: the typeface, sound setting, ad banner, logged push
 * start, repeating alarm, launch counter, sound effect fields and looping music.
 */
package com.dalrelia.movepuzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.content.Context;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.Button;

import com.dalrelia.movepuzzle.receiver.AlarmReceiver;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the application and the launcher activity as the manifest declares them. Run alone,
 * it prints what the main menu shows.
 */
public class StartTest extends AppTestCase {

    @Test
    public void startShowsMainMenu() {
        // setup() runs create, start, post-create and resume and makes the activity visible, so
        // every startup side effect checked below has already happened.
        final MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        final MyApp app = (MyApp) menu.getApplication();

        final ViewGroup banner = (ViewGroup) menu.findViewById(0x7f090025);
        final String rate = ((Button) menu.findViewById(0x7f090028)).getText().toString();
        final boolean soundOn = imageOf(menu, 0x7f090026) == 0x7f02008f;
        System.out.println("Main menu of " + menu.getString(R.string.app_name) + ": [Start] [Sound "
                + (soundOn ? "on" : "off") + "] [Share] [" + rate + "], banner: "
                + banner.getChildAt(0).getClass().getSimpleName());

        assertNotNull(app.getTypeface());
        assertTrue(soundOn);
        assertTrue(banner.getChildAt(0) instanceof AdView);
        // Only the first PushClient log line is read, so the keyed start must come before any
        // other start call.
        assertTrue(ShadowLog.getLogsForTag("PushClient").get(0).msg.contains("key: " + menu.getString(0x7f070027)
                + ", id: " + menu.getString(0x7f070028)));
        // Unwraps the next scheduled alarm's PendingIntent to the Intent it was built from and
        // compares that Intent's target class.
        assertEquals(AlarmReceiver.class.getName(), shadowOf(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("launch_count", 0));
        for (String effect : new String[] { "disappearSound", "clickSound", "moveSound" }) {
            // These fields are read by name through reflection, so renaming them makes this fail
            // at run time, not at compile time.
            assertNotNull(ReflectionHelpers.getField(menu, effect));
        }
        assertTrue(music(app).isPlaying() && music(app).isLooping());
    }
}
