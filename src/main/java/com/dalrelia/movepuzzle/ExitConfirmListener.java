package com.dalrelia.movepuzzle;

import android.content.DialogInterface;

import app.audio.player.AppHelper;

/**
 * Positive button of the exit dialog: it opens the app market, marks the app as rated in the
 * rating helper, then finishes the main menu.
 */
final class ExitConfirmListener implements DialogInterface.OnClickListener {
	private MainMenuActivity activity;

	ExitConfirmListener(MainMenuActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {

		AppHelper.openMarket(this.activity);

		this.activity.ratingHelper.setRated();

		this.activity.runOnUiThread(this.activity.finishRunnable);
	}
}
