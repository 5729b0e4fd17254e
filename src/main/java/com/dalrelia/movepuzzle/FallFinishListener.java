/*
 * Counts down the view's pending falls as each box finishes, and runs the match check once the
 * last one lands.
 */
package com.dalrelia.movepuzzle;

import com.dalrelia.movepuzzle.model.Box;

/**
 * Each finished box decrements the pending count. Matches are checked only when the count reaches
 * exactly zero.
 */
final class FallFinishListener implements Box.OnFinishListener {
	private GameView view;

	FallFinishListener(GameView view) {
		this.view = view;
	}

	@Override
	public final void onFinish() {
		// pendingFalls must equal the number of falls started; if the count skips past zero into
		// negative values, checkMatches never runs.
		this.view.pendingFalls -= 1;
		if (this.view.pendingFalls == 0) {
			this.view.checkMatches();
		}
	}
}
