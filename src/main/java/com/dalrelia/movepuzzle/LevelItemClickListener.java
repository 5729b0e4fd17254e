/*
 * Handles taps on level cells. It maps the cell to a one-based level number for the lock check,
 * and shows a toast for a locked level. Otherwise it starts the game screen with the zero-based
 * index.
 */
package com.dalrelia.movepuzzle;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

final class LevelItemClickListener implements AdapterView.OnItemClickListener {
	private LevelActivity activity;

	LevelItemClickListener(LevelActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView parent, View itemView, int position, long id) {
		final int levelNum = this.activity.groupIndex * LevelActivity.LEVELS_PER_PAGE + position + 1;

		final String levelName = this.activity.levelNames[0];

		this.activity.app.playClick();

		if (this.activity.progress.isLocked(levelName, levelNum)) {
			Toast.makeText(this.activity, this.activity.getText(R.string.level_locked), Toast.LENGTH_LONG).show();
		} else {
			// Passes the level number minus one, together with REQUEST_PLAY_GAME, so the returned
			// result can set the page.
			GameActivity.start(this.activity, LevelActivity.REQUEST_PLAY_GAME, 0,
					this.activity.groupIndex * LevelActivity.LEVELS_PER_PAGE + position);
		}

	}
}
