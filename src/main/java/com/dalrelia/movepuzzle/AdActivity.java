/*
 * Base activity for screens that show a banner ad. onCreate removes the title bar, sends volume
 * keys to the music stream and keeps the application object. showAd adds a banner to the given
 * container and loads it, but only when Google Play Services is available. The pause, resume and
 * destroy callbacks pass on to the banner when one exists, and pause or resume the shared
 * background music.
 */
package com.dalrelia.movepuzzle;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class AdActivity extends Activity {

	/**
	 * Stays null when Play Services is missing, so each lifecycle use checks it first.
	 */
	protected AdView adView = null;

	private MyApp app;

	protected ViewGroup container;

	private final Runnable loadAdRunnable = new AdLoadRunnable(this);

	protected final void showAd(ViewGroup container) {

		// Check Google Play Service
		int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (errorCode == ConnectionResult.SUCCESS) {// 支持google services

			adView = new AdView(this);
			adView.setAdUnitId("YOUR_AD_UNIT_ID");
			adView.setAdSize(AdSize.BANNER);
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);

			container.addView(adView, layoutParams);
			// AdLoadRunnable reads adView back from this activity, so the view must be assigned
			// before this runs.
			runOnUiThread(loadAdRunnable);

		}

	}

	protected final Runnable finishRunnable = new FinishRunnable(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.app = (MyApp) this.getApplication();

		// Has to run before any setContentView, which is why subclasses call super.onCreate first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	@Override
	protected void onDestroy() {
		if (adView != null) {
			adView.destroy();
			adView = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (adView != null) {
			adView.pause();
		}

		this.app.pauseMusic();

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (adView != null) {
			adView.resume();
		}

		this.app.resumeMusic();
	}
}
