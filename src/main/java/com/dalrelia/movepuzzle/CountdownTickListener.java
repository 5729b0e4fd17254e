package com.dalrelia.movepuzzle;

import com.dalrelia.movepuzzle.model.Box;

/**
 * Each finished box decrements the pending count. Matches are checked only when the count reaches
 * exactly zero.
 */
final class CountdownTickListener implements Box.OnFinishListener {
	private GameView view;

	CountdownTickListener(GameView view) {
		this.view = view;
	}

	@Override
	public final void onFinish() {
		this.view.pendingMerges -= 1;
		if (this.view.pendingMerges == 0) {
			this.view.checkMatches();
		}
	}
}
