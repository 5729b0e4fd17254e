/*
 * Exercises the main menu: the sound switch, sound effects, sharing, rating, and the dialogs that
 * the back key may raise. Each test seeds launch_count in the default SharedPreferences before
 * building the menu. The back-key tests then steer the outcome with that count, the rated and
 * block flags, and whether installStore has made the market intent resolvable. press idles the
 * main looper so the dialog button's effects are in place before the checks.
 */
package com.dalrelia.movepuzzle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;

public class MenuTest extends AppTestCase {

    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    private MainMenuActivity open(int launchesBefore) {
        // commit writes synchronously, so the menu sees the count when setup runs.
        prefs.edit().putInt("launch_count", launchesBefore).commit();
        return Robolectric.buildActivity(MainMenuActivity.class).setup().get();
    }

    private void installStore() {
        // A fake resolver entry makes the market details intent resolvable; the exit-dialog test
        // depends on it.
        final ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "store";
        store.activityInfo.name = "Store";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.dalrelia.movepuzzle")), store);
    }

    private AlertDialog pressBack(MainMenuActivity menu) {
        menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling the main looper runs the work the button posts before the assertions read its
        // effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertMarketOpened(MainMenuActivity menu) {
        assertEquals(Uri.parse("market://details?id=com.dalrelia.movepuzzle"), shadowOf(menu).getNextStartedActivity().getData());
    }

    @Test
    public void soundButtonSwitchesIconSettingAndMusic() {
        final MainMenuActivity menu = open(0);
        final MyApp app = (MyApp) menu.getApplication();

        // The first click turns sound off: the icon changes, isSoundEnabled is false and the music
        // object is gone.
        menu.findViewById(0x7f090026).performClick();
        assertEquals(0x7f02008d, imageOf(menu, 0x7f090026));
        assertFalse(app.isSoundEnabled());
        assertNull(ReflectionHelpers.getField(app, "backgroundMusic"));

        // The second click restores the icon, stores true under sound_switch_key in
        // app_preference_file and plays the music again.
        menu.findViewById(0x7f090026).performClick();
        assertEquals(0x7f02008f, imageOf(menu, 0x7f090026));
        assertTrue(app.getSharedPreferences("app_preference_file", 0).getBoolean("sound_switch_key", false));
        assertTrue(music(app).isPlaying());
    }

    @Test
    public void effectsPlayOnlyWhenSoundIsOnAndAreReleasedWithTheMenu() {
        final ActivityController<MainMenuActivity> controller = Robolectric.buildActivity(MainMenuActivity.class).setup();
        final MyApp app = (MyApp) controller.get().getApplication();
        final SoundPool pool = ReflectionHelpers.getField(ReflectionHelpers.getField(controller.get(), "soundManager"), "soundPool");
        // Play calls are counted through the shadow pool's private playedSounds list.
        final List<?> played = ReflectionHelpers.getField(Shadow.extract(pool), "playedSounds");

        // Three effects make three plays; once sound is off, a further click adds none.
        app.playClick();
        app.playMove();
        app.playDisappear();
        assertEquals(3, played.size());
        app.setSoundEnabled(false);
        app.playClick();
        assertEquals(3, played.size());

        // Destroying the menu drops the background music and leaves its sound manager with no
        // entities.
        controller.pause().stop().destroy();
        assertNull(ReflectionHelpers.getField(app, "backgroundMusic"));
        assertFalse(((app.audio.BaseAudioManager) ReflectionHelpers.getField(controller.get(), "soundManager")).hasEntities());
    }

    @Test
    public void shareSendsTextAndTheCopiedImage() throws Exception {
        final MainMenuActivity menu = open(0);
        menu.findViewById(0x7f090027).performClick();

        final Intent sent = shadowOf(menu).getNextStartedActivity();
        // The share intent is ACTION_SEND with a subject string and a text formatted from a
        // hashtagged app string, the device model and the app's store page.
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(menu.getString(0x7f070025), sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(String.format(menu.getString(0x7f070026), "#" + menu.getString(0x7f070021) + "#", Build.MODEL,
                "https://play.google.com/store/apps/details?id=com.dalrelia.movepuzzle"), sent.getStringExtra(Intent.EXTRA_TEXT));
        // The stream extra points at a copied file whose bytes must equal the asset for the
        // locale: share_cn.jpg when the language contains zh, otherwise share_en.jpg.
        final File image = new File(((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        try (InputStream asset = menu.getAssets().open(Locale.getDefault().getLanguage().contains("zh") ? "share_cn.jpg" : "share_en.jpg")) {
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(image.toPath()));
        }
    }

    @Test
    public void shareInChinesePicksTheChineseImage() throws Exception {
        // Runs the same checks under the China locale and sets US back afterwards, so later tests
        // get the English image.
        Locale.setDefault(Locale.CHINA);
        try {
            shareSendsTextAndTheCopiedImage();
        } finally {
            Locale.setDefault(Locale.US);
        }
    }

    @Test
    public void rateButtonSetsDontAskAndOpensMarket() {
        final MainMenuActivity menu = open(0);
        // The rate button sets str_puzzle_block_ckecked_key and opens the market page.
        menu.findViewById(0x7f090028).performClick();
        assertTrue(prefs.getBoolean("str_puzzle_block_ckecked_key", false));
        assertMarketOpened(menu);
    }

    @Test
    public void backOffersExitDialogOnceLaunchesReachTheDelayAndAStoreIsThere() {
        installStore();
        // With two earlier launches and a store present, back shows the exit dialog; its positive
        // button opens the market, sets rated and finishes.
        MainMenuActivity menu = open(2);
        press(pressBack(menu), DialogInterface.BUTTON_POSITIVE);
        assertMarketOpened(menu);
        assertTrue(prefs.getBoolean("rated", false));
        assertTrue(menu.isFinishing());

        // With rated cleared, the same dialog's message is checked; the negative button stores 2
        // in delay_count and still finishes.
        prefs.edit().putBoolean("rated", false).commit();
        menu = open(2);
        final AlertDialog exit = pressBack(menu);
        assertEquals(menu.getString(0x7f07002c), shadowOf(exit).getMessage().toString());
        press(exit, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, prefs.getInt("delay_count", 1));
        assertTrue(menu.isFinishing());
    }

    @Test
    public void backOffersRateDialogEveryFourthLaunchUntilBlocked() {
        // Three earlier launches make this the fourth, so back shows the rate dialog; accepting
        // opens the market, sets the block flag and finishes.
        MainMenuActivity menu = open(3);
        press(pressBack(menu), DialogInterface.BUTTON_POSITIVE);
        assertMarketOpened(menu);
        assertTrue(prefs.getBoolean("str_puzzle_block_ckecked_key", false));
        assertTrue(menu.isFinishing());

        // Declining sets the block flag as well.
        prefs.edit().putBoolean("str_puzzle_block_ckecked_key", false).commit();
        menu = open(3);
        final AlertDialog rate = pressBack(menu);
        assertEquals(menu.getString(0x7f070035), shadowOf(rate).getTitle().toString());
        press(rate, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(prefs.getBoolean("str_puzzle_block_ckecked_key", false));
        assertTrue(menu.isFinishing());

        // Seven earlier launches make another fourth launch, but the flag set above is still on,
        // and back finishes the menu directly.
        menu = open(7);
        pressBack(menu);
        assertTrue(menu.isFinishing());
    }

    @Test
    public void backFinishesOtherwise() {
        // With no earlier launches and no store, back finishes at once and no dialog appears.
        final MainMenuActivity menu = open(0);
        pressBack(menu);
        assertTrue(menu.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
