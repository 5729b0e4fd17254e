/*
 * Entry screen. On creation it starts the push client, wires the start, sound, share and rate
 * buttons and shows a banner ad. It also loads three sound effects and hands them, with the music
 * session and audio manager, to MyApp; then it schedules an alarm and counts a launch in the
 * rating helper. Back presses go through onKeyDown, which chooses between the exit dialog, the
 * rate dialog and finishing at once. The four dialog listeners reach back into ratingHelper,
 * rateApp and finishRunnable here.
 */
package com.dalrelia.movepuzzle;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import app.audio.player.AppHelper;
import app.audio.player.MediaPlayerManager;
import app.audio.sound.SoundEffect;
import app.audio.sound.SoundEffectLoader;
import app.audio.sound.SoundManager;

import com.dalrelia.movepuzzle.receiver.AlarmReceiver;
import com.app.common.notify.NotifyHelper;
import com.push.sdk.core.PushClient;

import java.io.IOException;
import java.util.Locale;

public class MainMenuActivity extends AdActivity implements View.OnClickListener {

	private MediaPlayerManager soundSession;
	private SoundEffect disappearSound;
	private SoundEffect clickSound;
	private SoundEffect moveSound;
	private SoundManager soundManager;
	private MyApp app;
	private ImageButton soundButton;

	/**
	 * Package-private so the exit dialog listeners can record delays and ratings on it; it is
	 * created in onCreate with 3 as its argument.
	 */
	AppHelper ratingHelper;

	/**
	 * Inflated once in onCreate and used as the body of the rate dialog.
	 */
	private View dialogView;

	private final DialogInterface.OnClickListener rateListener = new RateDialogListener(this);

	private final DialogInterface.OnClickListener dontAskListener = new DontAskAgainListener(this);

	private final DialogInterface.OnClickListener exitListener = new ExitConfirmListener(this);

	private final DialogInterface.OnClickListener stayListener = new ExitCancelListener(this);

	/**
	 * Sets the same flag as the rate dialog's negative button, so the rate dialog is not offered
	 * again. It then opens the store page for this package; a failure to start it, such as no
	 * market app, is only printed.
	 */
	final void rateApp() {

		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
		pref.edit().putBoolean("str_puzzle_block_ckecked_key", true).commit();

		try {
			Intent rateIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=" + getPackageName()));

			startActivity(rateIntent);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		// start campaign button
		case R.id.menu_start: {
			LevelActivity.start(this, 0);
			break;
		}

		// sound toggle button
		case R.id.menu_sound: {

			// The new value is the inverse of isSoundEnabled, which also depends on the ringer
			// mode. So in silent mode a tap stores true and shows the on icon, while startMusic
			// still plays nothing.
			final boolean soundEnabled = !this.app.isSoundEnabled();
			this.soundButton.setImageResource(soundEnabled ? R.drawable.sound_on : R.drawable.sound_off);
			this.app.setSoundEnabled(soundEnabled);
			if (soundEnabled) {
				app.startMusic();
			} else {
				app.stopMusic();
			}
			break;
		}

		// share button
		case R.id.menu_share: {
			String titleParam = getString(R.string.share_subject);
			
			String stringParamList0 =   "#";
			stringParamList0 = stringParamList0 + getText(R.string.share_tag);
			stringParamList0 = stringParamList0 + "#";
			
			String stringParamList1 = Build.MODEL;
			
			String stringParamList2 = "https://play.google.com/store/apps/details?id=";
			stringParamList2 = stringParamList2 + this.getPackageName();

			// The format string gets three arguments in this order: the tag wrapped in # signs,
			// the device model and the store link for this package.
			String text = String.format(this.getResources().getString(R.string.share_format), stringParamList0,
					stringParamList1, stringParamList2);
			/**
			 * language
			 */
			Locale locale = Locale.getDefault();
			String activeLanguage = locale.getLanguage();
			
			String imageName = "share_en.jpg";
			 
			// Any language code containing zh picks the Chinese image; every other code, including
			// an empty one, keeps the English image.
			if (TextUtils.isEmpty(activeLanguage) == false){
				if ("zh".equals(activeLanguage) || activeLanguage.contains("zh")) {
					imageName = "share_cn.jpg";
				}
			}

			AppHelper.shareImage(this, titleParam, text, imageName);
			
			break;
		}

		// rate button
		case R.id.menu_rate: {

			rateApp();

			break;
		}

		default:
			break;
		}
		// Runs after every button, including the sound toggle, so it follows the newly saved
		// state.
		this.app.playClick();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String baiduId = null;
		String baiduKey = null;

		String keyAndId[] = new String[] { getString(R.string.push_key), getString(R.string.push_id) };

		// keyAndId is built from two string resources, so the push client is started with the key
		// first and the id second.
		if (keyAndId != null && keyAndId.length == 2) {
			baiduKey = keyAndId[0];
			baiduId = keyAndId[1];
			PushClient.getInstance(this).start(baiduKey, baiduId);
		} else {
			PushClient.getInstance(this).start();
		}

		// Display view.
		this.setContentView(R.layout.main_menu);

		// This class keeps its own app reference; AdActivity's pause and resume use the one set in
		// super.onCreate.
		this.app = (MyApp) this.getApplication();

		// View action listeners.
		ImageButton button = (ImageButton) this.findViewById(R.id.menu_start);
		button.setOnClickListener(this);

		this.soundButton = (ImageButton) this.findViewById(R.id.menu_sound);
		this.soundButton.setOnClickListener(this);

		final boolean soundEnabled = this.app.isSoundEnabled();
		this.soundButton.setImageResource(soundEnabled ? R.drawable.sound_on : R.drawable.sound_off);

		// Share
		button = (ImageButton) this.findViewById(R.id.menu_share);
		button.setOnClickListener(this);

		this.dialogView = LayoutInflater.from(this).inflate(R.layout.rate_dialog, null);
		this.findViewById(R.id.menu_rate).setOnClickListener(this);

		this.container = (ViewGroup) this.findViewById(R.id.menu_ad_container);
		this.showAd(this.container);

		// Load sounds.
		this.soundSession = new MediaPlayerManager();
		this.soundManager = new SoundManager();
		// A failed load is only printed, and the sounds after it are skipped and stay null;
		// MyApp's play methods check for null.
		try {
			this.disappearSound = SoundEffectLoader.load(soundManager, this, "snd/snd_disappear.mp3");
			this.clickSound = SoundEffectLoader.load(soundManager, this, "snd/snd_click.mp3");
			this.moveSound = SoundEffectLoader.load(soundManager, this, "snd/snd_move.mp3");
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Hands the sounds to the application so other screens play them through MyApp.
		app.setSoundSession(soundSession);
		app.setDisappearSound(disappearSound);
		app.setClickSound(clickSound);
		app.setMoveSound(moveSound);

		// Once this is set, isSoundEnabled also requires normal ringer mode.
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		app.setAudioManager(audioManager);

		// Start the music
		if (this.app.isSoundEnabled()) {
			this.app.startMusic();
		}

		NotifyHelper.startAlarm(getApplicationContext(), -1, AlarmReceiver.class);

		this.ratingHelper = new AppHelper(this, 3);
		// Each creation of this screen counts as one launch, which onKeyDown reads back.
		ratingHelper.incrementLaunchCount();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Ids 1888 (exit) and 1 (rate) come from onKeyDown; any other id returns null.
		Dialog dialog = null;
		switch (id) {
		// exit confirmation dialog
		case 1888: {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setMessage(R.string.exit_message);

			// Confirm rates the app and finishes; decline counts a delay and finishes.
			builder.setPositiveButton(R.string.exit_ok, exitListener);
			builder.setNegativeButton(R.string.dialog_no, stayListener);
			dialog = builder.create();
			break;
		}

		// rate dialog
		case 1: {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.rate_title);
			// showDialog creates the managed dialog once and reuses it, so the shared dialogView
			// is attached to only one dialog.
			builder.setView(this.dialogView);

			builder.setPositiveButton(R.string.rate_ok, rateListener);
			// The negative button is the never-ask-again handler, which also finishes the screen.
			builder.setNegativeButton(R.string.dialog_no, dontAskListener);

			final ImageView icon = (ImageView) this.dialogView.findViewById(R.id.rate_icon);
			icon.setImageResource(R.drawable.ic_rate);

			dialog = builder.create();
			break;
		}

		default:
			break;
		}
		return dialog;
	}

	@Override
	protected void onDestroy() {
		this.app.stopMusic();

		// Releases the sound effects and clears the session, so any later startMusic call does
		// nothing.
		this.soundManager.releaseAll();
		this.app.setSoundSession(null);

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK: {

			final int launchCount = ratingHelper.getLaunchCount();

			// The rating helper's prompt is checked first. Otherwise a launch count divisible by 4
			// offers the rate dialog, unless the never-ask flag is set. Every other press finishes
			// straight away. Example: launch count 8 with the flag unset shows dialog 1.
			if (ratingHelper.shouldPromptRate(this)) {
				showDialog(1888);
			} else if (launchCount % 4 == 0) {

				final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this
						.getApplicationContext());

				final boolean block = prefs.getBoolean("str_puzzle_block_ckecked_key", false);
				if (!block) {
					showDialog(1);
				} else {
					this.runOnUiThread(finishRunnable);
				}

			} else {
				this.runOnUiThread(finishRunnable);
			}
			break;
		}

		default:
			// Other keys keep their default handling.
			handled = super.onKeyDown(keyCode, event);
			break;
		}
		return handled;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the icon, since the ringer mode or the saved switch may have changed while
		// this screen was hidden.
		this.soundButton.setImageResource(this.app.isSoundEnabled() ? R.drawable.sound_on : R.drawable.sound_off);
	}
}
