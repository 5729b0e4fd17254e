package com.dalrelia.movepuzzle;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Negative button of the rate dialog: it sets the never-ask flag in the default shared preferences
 * and then finishes the main menu on the UI thread.
 */
final class DontAskAgainListener implements DialogInterface.OnClickListener {
	private MainMenuActivity activity;

	DontAskAgainListener(MainMenuActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {

		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this.activity
				.getApplicationContext());
		// This is the key that onKeyDown reads, so once it is true, back presses finish without
		// offering the rate dialog.
		pref.edit().putBoolean("str_puzzle_block_ckecked_key", true).commit();

		this.activity.runOnUiThread(this.activity.finishRunnable);

	}
}
