/*
 * Click handler that dismisses one managed dialog of the game screen, picked by the id fixed at
 * construction.
 */
package com.dalrelia.movepuzzle;

import android.view.View;

final class DismissDialogListener implements View.OnClickListener {
	private GameActivity activity;

	private final int dialogId;

	DismissDialogListener(GameActivity activity, int dialogId) {
		this.activity = activity;
		this.dialogId = dialogId;
	}

	@Override
	public final void onClick(View view) {
		this.activity.dismissDialog(this.dialogId);
	}
}
