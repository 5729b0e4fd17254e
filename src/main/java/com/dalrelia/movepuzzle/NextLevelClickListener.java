/*
 * Handles the next-level button on the game screen: it plays the click sound, hides the button,
 * then asks the view's listener for the next level.
 */
package com.dalrelia.movepuzzle;

import android.view.View;

/**
 * Hides the next-level button, then asks the listener for the next level.
 */
final class NextLevelClickListener implements View.OnClickListener {
	private GameView view;

	NextLevelClickListener(GameView view) {
		this.view = view;
	}

	@Override
	public final void onClick(View v) {
		if (this.view.listener != null) {
			this.view.listener.playClick();
		}
		// The button is hidden whether or not a listener is set.
		this.view.nextLevelButton.setVisibility(View.INVISIBLE);
		if (this.view.listener != null) {
			this.view.listener.nextLevel();
		}
	}
}
