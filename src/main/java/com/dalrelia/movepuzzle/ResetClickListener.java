package com.dalrelia.movepuzzle;

import android.view.View;

/**
 * Reset button handler: it plays a click through the view's listener when one is set, then calls
 * restartLevel on the game view.
 */
final class ResetClickListener implements View.OnClickListener {
	private GameView view;

	ResetClickListener(GameView view) {
		this.view = view;
	}

	@Override
	public final void onClick(View v) {
		if (this.view.listener != null) {
			this.view.listener.playClick();
		}
		this.view.restartLevel();
	}
}
