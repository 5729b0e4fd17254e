/*
 * Builds a default ad request and loads it into the activity's banner, which showAd must already
 * have created.
 */
package com.dalrelia.movepuzzle;

import com.google.android.gms.ads.AdRequest;

final class AdLoadRunnable implements Runnable {
	private AdActivity activity;

	AdLoadRunnable(AdActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		AdRequest.Builder adBuilder = new AdRequest.Builder();
		this.activity.adView.loadAd(adBuilder.build());
	}
}
