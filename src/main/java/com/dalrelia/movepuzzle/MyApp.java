/*
 * Application object that holds state shared across screens: the font, a cache of parsed level
 * sets, the sound switch in private preferences, and the sound effects, music session and audio
 * manager that the main menu hands over. The play methods check the switch and that a sound has
 * been set. Music is created lazily on the session, looped, paused and resumed along with the
 * activities, and released by stopMusic. isSoundEnabled combines the stored switch with the ringer
 * mode once an audio manager is set.
 */
package com.dalrelia.movepuzzle;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.util.Log;

import app.audio.player.AppHelper;
import app.audio.player.MediaPlayerEntity;
import app.audio.player.MediaPlayerManager;
import app.audio.sound.SoundEffect;

import com.dalrelia.movepuzzle.store.ProgressStore;
import com.dalrelia.movepuzzle.model.Level;

import java.io.IOException;
import java.util.HashMap;
import java.util.Random;

import org.xmlpull.v1.XmlPullParserException;

public class MyApp extends Application {

	private MediaPlayerManager soundSession;

	private SoundEffect disappearSound;

	private SoundEffect clickSound;

	private SoundEffect moveSound;

	private AudioManager audioManager;

	private SharedPreferences preferences;

	/**
	 * Parsed levels keyed by set name; the whole map is cleared once it grows past 128 entries.
	 */
	private final HashMap<String, Level[]> levelCache = new HashMap<>(128);

	/**
	 * There is only one set name, and the screens read index 0.
	 */
	private final String[] levelNames = new String[] { "all" };

	private Typeface typeface;

	private static final String SOUND_SWITCH_KEY = "sound_switch_key";

	private MediaPlayerEntity backgroundMusic = null;

	public static Drawable randomBackground(Context context) {

		Random r = new Random();
		r.setSeed(System.currentTimeMillis());
		int randomId;
		Drawable draw;
		// nextInt(350) gives 0 to 349, and 350 is a multiple of 7, so % 7 spreads evenly over the
		// seven backgrounds; for example 100 % 7 = 2 picks bg_3.
		randomId = r.nextInt(350) % 7;

		switch (randomId) {
		case 0: {
			draw = context.getResources().getDrawable(R.drawable.bg_1);
			break;
		}

		case 1: {
			draw = context.getResources().getDrawable(R.drawable.bg_2);
			break;
		}

		case 2: {
			draw = context.getResources().getDrawable(R.drawable.bg_3);
			break;
		}

		case 3: {
			draw = context.getResources().getDrawable(R.drawable.bg_4);
			break;
		}

		case 4: {
			draw = context.getResources().getDrawable(R.drawable.bg_5);
			break;
		}

		case 5: {
			draw = context.getResources().getDrawable(R.drawable.bg_6);
			break;
		}

		case 6: {
			draw = context.getResources().getDrawable(R.drawable.bg_7);
			break;
		}
		default:
			draw = context.getResources().getDrawable(R.drawable.bg_1);
			break;
		}

		return draw;

	}

	public final void playDisappear() {
		if (this.isSoundEnabled() && this.disappearSound != null) {
			this.disappearSound.play();
		}
	}

	public final void setAudioManager(AudioManager audioManager) {
		this.audioManager = audioManager;
	}

	public final void setSoundSession(MediaPlayerManager session) {
		this.soundSession = session;
	}

	public final void setDisappearSound(SoundEffect sound) {
		this.disappearSound = sound;
	}

	public final void setSoundEnabled(boolean enabled) {
		// Written with commit, so it is saved when this returns; onCreate writes true again at
		// each process start.
		this.preferences.edit().putBoolean(SOUND_SWITCH_KEY, enabled).commit();

	}

	/**
	 * Returns the cached array for a known name. Otherwise it resolves the XML resource named lvl_
	 * plus the name (lvl_all for the one set) and parses it. A parse failure propagates and
	 * nothing is cached; later calls hand out the same array object.
	 */
	public final Level[] loadLevels(final String name) throws IOException, XmlPullParserException {
		if (levelCache.size() > 128) {
			levelCache.clear();
		}
		Level[] levels;

		if (levelCache.containsKey(name)) {
			levels = levelCache.get(name);
		} else {

			final int id = AppHelper.getXmlId("lvl_" + name);
			levels = AppHelper.loadLevels(this.getApplicationContext(), id);
			levelCache.put(name, levels);
		}
		return levels;
	}

	public final void playClick() {
		if (this.isSoundEnabled() && this.clickSound != null) {
			this.clickSound.play();
		}
	}

	public final void setClickSound(SoundEffect sound) {
		this.clickSound = sound;
	}

	public final void playMove() {
		if (this.isSoundEnabled() && this.moveSound != null) {
			this.moveSound.play();
		}
	}

	public final void setMoveSound(SoundEffect sound) {
		this.moveSound = sound;
	}

	public final void startMusic() {
		// Does nothing without a session, while the session reports entities, or when sound is
		// off. The player is created once and reused until stopMusic clears it.
		if (this.soundSession != null && !this.soundSession.hasEntities() && this.isSoundEnabled()) {
			try {

				if (backgroundMusic == null) {
					backgroundMusic = AppHelper.createEntity(this.soundSession, this, R.raw.music);
				}

				backgroundMusic.setLooping(true);
				backgroundMusic.start();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	public final void stopMusic() {
		if (this.soundSession != null) {
			// Drops the player reference as well, so the next startMusic builds a new one on the
			// session.
			this.soundSession.releaseAll();
			backgroundMusic = null;
		}
	}

	public final void pauseMusic() {
		if (backgroundMusic != null) {
			backgroundMusic.pause();
		}
	}

	public final void resumeMusic() {
		// Skipped while sound is off, so music paused in silent mode stays paused after resume.
		if (this.isSoundEnabled() && backgroundMusic != null) {
			backgroundMusic.startIfStopped();
		}
	}

	public final boolean isSoundEnabled() {
		// Defaults to true when nothing is stored. With an audio manager, vibrate or silent ringer
		// mode turns it off; for example, switch true and ringer silent gives false.
		boolean enable = this.preferences.getBoolean(SOUND_SWITCH_KEY, true);
		if (this.audioManager != null) {
			boolean isRingMode = (this.audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL);
			enable = enable && isRingMode;
		}

		return enable;
	}

	public final String[] getLevelNames() {
		return this.levelNames;
	}

	public final Typeface getTypeface() {
		return this.typeface;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		Log.i("MyApp","MyApp onCreate()");
		this.typeface = Typeface.createFromAsset(getAssets(), "fonts/lantingcuhei.ttf");

		// Creates the progress store early; the returned instance is not kept here.
		ProgressStore.getInstance(this);
		// The sound switch lives in this private file, separate from the default preferences that
		// hold the rate flag.
		this.preferences = this.getSharedPreferences("app_preference_file", MODE_PRIVATE);
		// Sets the switch back to on each time the process starts.
		this.preferences.edit().putBoolean(SOUND_SWITCH_KEY, true).commit();
	}

}
