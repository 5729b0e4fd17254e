package com.dalrelia.movepuzzle;

import android.content.DialogInterface;

/**
 * Positive button of the rate dialog: it dismisses the dialog, sets the never-ask flag and opens
 * the store page through rateApp, then finishes the main menu.
 */
final class RateDialogListener implements DialogInterface.OnClickListener {
	private MainMenuActivity activity;
	
	RateDialogListener(MainMenuActivity activity) {
		
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();

		this.activity.rateApp();

		this.activity.runOnUiThread(this.activity.finishRunnable);

	}
}
