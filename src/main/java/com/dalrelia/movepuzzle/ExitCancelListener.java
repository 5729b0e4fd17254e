package com.dalrelia.movepuzzle;

import android.content.DialogInterface;

/**
 * Negative button of the exit dialog: it adds one to the rating helper's delay count, then
 * finishes the main menu on the UI thread.
 */
final class ExitCancelListener implements DialogInterface.OnClickListener {
	private MainMenuActivity activity;

	ExitCancelListener(MainMenuActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.activity.ratingHelper.incrementDelayCount();
		this.activity.runOnUiThread(this.activity.finishRunnable);
	}
}
