package com.dalrelia.movepuzzle;

/**
 * Runnable that finishes the given activity; the dialog handlers and back-key handling post it.
 */
final class FinishRunnable implements Runnable {
	private AdActivity activity;

	FinishRunnable(AdActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		this.activity.finish();
	}
}
