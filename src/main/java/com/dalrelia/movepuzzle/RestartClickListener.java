/*
 * Handles the restart button by playing the click sound through the view's listener and then
 * calling restartLevel.
 */
package com.dalrelia.movepuzzle;

import android.view.View;

/**
 * Same as reset: notifies the listener if set, then restarts the level.
 */
final class RestartClickListener implements View.OnClickListener {
	private GameView view;

	RestartClickListener(GameView view) {
		this.view = view;
	}

	@Override
	public final void onClick(View v) {
		if (this.view.listener != null) {
			this.view.listener.playClick();
		}
		// Runs even when no listener is set, so the restart itself never depends on the listener.
		this.view.restartLevel();
	}
}
