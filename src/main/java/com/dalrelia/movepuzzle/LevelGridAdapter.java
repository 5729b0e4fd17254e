/*
 * Grid adapter that binds one page of level cells. It turns each position into a level number
 * through the activity's groupIndex, then draws the cell as locked, open or solved from the
 * progress store.
 */
package com.dalrelia.movepuzzle;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

final class LevelGridAdapter extends BaseAdapter {
	private LevelActivity activity;

	LevelGridAdapter(LevelActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final int getCount() {
		return LevelActivity.LEVELS_PER_PAGE;
	}

	@Override
	public final Object getItem(int position) {
		return null;
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// Reuses recycled cells; a new cell is inflated only when none is passed in.
		if (convertView == null) {
			convertView = this.activity.getLayoutInflater().inflate(R.layout.level_cell, null);
		}
		// One-based level number: page 1, position 3 gives 1*20+3+1 = 24.
		final int levelNum = this.activity.groupIndex * LevelActivity.LEVELS_PER_PAGE + position + 1;

		final String levelName = this.activity.levelNames[0];

		final TextView numText = (TextView) convertView.findViewById(R.id.level_number);

		numText.setTypeface(this.activity.typeface);

		if (this.activity.progress.isLocked(levelName, levelNum)) {
			numText.setBackgroundDrawable(this.activity.lockedDrawable);
			// A locked cell shows only the lock background, with no number.
			numText.setText("");
		} else {
			numText.setText(String.valueOf(levelNum));
			final int moves = this.activity.progress.getLevelScore(levelName, levelNum);
			// Zero-based index, one less than levelNum, so level 24 reads levels[23].
			final int maxMoves = this.activity.getMaxMoves(this.activity.groupIndex * LevelActivity.LEVELS_PER_PAGE + position);

			// Same solved rule as findResumeIndex: a score from 0 up to the goal, inclusive.
			if (moves >= 0 && moves <= maxMoves) {
				numText.setBackgroundDrawable(this.activity.solvedDrawable);
			} else {
				numText.setBackgroundDrawable(this.activity.openDrawable);
			}
		}
		return convertView;
	}
}
