package com.dalrelia.movepuzzle;

import android.view.View;

/**
 * Hides the undo button, then asks the listener for a hint.
 */
final class HintClickListener implements View.OnClickListener {
	private GameView view;

	HintClickListener(GameView view) {
		this.view = view;
	}

	@Override
	public final void onClick(View v) {
		if (this.view.listener != null) {
			this.view.listener.onButtonPressed();
		}
		this.view.undoButton.setVisibility(View.INVISIBLE);
		if (this.view.listener != null) {
			this.view.listener.onHint();
		}
	}
}
