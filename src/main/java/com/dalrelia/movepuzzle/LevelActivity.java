/*
 * Level selection screen for the first level set. It loads that set's levels through the
 * application and picks a start page, either from saved state or from the first unsolved level. A
 * grid adapter and a click listener read the page index, names, progress store and drawables held
 * here. The previous and next buttons, and the result returned from a played level, change
 * groupIndex; after that the adapter is notified and the buttons are refreshed.
 */
package com.dalrelia.movepuzzle;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.dalrelia.movepuzzle.store.ProgressStore;
import com.dalrelia.movepuzzle.model.Level;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Shows the first level set as pages of LEVELS_PER_PAGE levels, with previous and next buttons
 * to move between pages.
 */
public class LevelActivity extends AdActivity implements View.OnClickListener {
	/**
	 * Request code used when a level is started; onActivityResult reads the matching result code
	 * as a level index.
	 */
	static final int REQUEST_PLAY_GAME = 10001;
	static final int LEVELS_PER_PAGE = 20;

	/**
	 * Zero-based page being shown: page p holds level indexes p*20 through p*20+19. The adapter
	 * and click listener read it when they run.
	 */
	int groupIndex;

	private Level[] levels;
	String[] levelNames;

	private final AdapterView.OnItemClickListener itemClickListener = new LevelItemClickListener(this);

	private final BaseAdapter adapter = new LevelGridAdapter(this);

	private int groupCount;

	private Button prevButton;

	private Button nextButton;

	ProgressStore progress;

	Drawable solvedDrawable;

	Drawable openDrawable;

	Drawable lockedDrawable;

	Typeface typeface;

	MyApp app;

	/**
	 * Goal of the level at a zero-based index into levels; callers pass the one-based level number
	 * minus one.
	 */
	int getMaxMoves(final int index) {
		return levels[index].goal;
	}

	/**
	 * Hides previous on the first page and next on the last page; INVISIBLE keeps their layout
	 * space so the grid does not shift.
	 */
	private void updateNavButtons() {
		if (groupIndex > 0) {
			prevButton.setVisibility(View.VISIBLE);
		} else {
			prevButton.setVisibility(View.INVISIBLE);
		}
		if (groupIndex < (groupCount - 1)) {
			nextButton.setVisibility(View.VISIBLE);
		} else {
			nextButton.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Launches the level screen with a plain startActivity, so no result comes back to the caller.
	 */
	public static void start(Context context, int request) {
		Intent i = new Intent(context, LevelActivity.class);
		context.startActivity(i);
	}

	/**
	 * Scans the levels in order and returns the zero-based index of the first one that is locked,
	 * or whose stored score is negative or above its goal. If every level is solved it returns 0,
	 * so the first page opens. Example: level 1 scored 12 with goal 15 counts as solved; level 2
	 * scored -1 stops the scan with index 1, which is page 0.
	 */
	private int findResumeIndex() {

		int firstUnsolved = 0;
		final String levelName = this.levelNames[0];

		for (int i = 0; i < levels.length; i++) {
			if (progress.isLocked(levelName, i + 1)) {
				firstUnsolved = i;
				break;
			} else {
				final int moves = progress.getLevelScore(levelName, i + 1);
				final int maxMoves = getMaxMoves(i);
				if (moves < 0 || moves > maxMoves) {
					firstUnsolved = i;
					break;
				}
			}
		}

		return firstUnsolved;

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_PLAY_GAME:
			// The result code is taken as a zero-based level index. Integer division truncates
			// toward zero, so -1 gives page 0 and 45 gives page 2. The clamps then keep the page
			// within 0 to groupCount-1.
			groupIndex = resultCode / LEVELS_PER_PAGE;
			if (groupIndex < 0) {
				groupIndex = 0;
			} else if (groupIndex > groupCount - 1) {
				groupIndex = groupCount - 1;
			}
			// Cells read groupIndex when they are bound, so the grid must be redrawn for the new
			// page.
			adapter.notifyDataSetChanged();
			updateNavButtons();
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// next group button
		case R.id.level_next: {
			// The click sound plays even on the last page, where nothing moves.
			app.playClick();
			if (groupIndex < groupCount - 1) {
				groupIndex = groupIndex + 1;
				adapter.notifyDataSetChanged();
				updateNavButtons();
			}
			break;
		}
		// previous group button
		case R.id.level_prev: {
			app.playClick();
			if (groupIndex > 0) {
				groupIndex = groupIndex - 1;
				adapter.notifyDataSetChanged();
				updateNavButtons();
			}
			break;
		}
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		app = (MyApp) getApplication();

		this.levelNames = app.getLevelNames();

		this.typeface = app.getTypeface();

		// The adapter and click listener query this same store through the progress field.
		this.progress = ProgressStore.getInstance(this);

		final String levelName = this.levelNames[0];

		// A load failure is rethrown unchecked with only its message, so the screen cannot start
		// without its levels.
		try {
			this.levels = app.loadLevels(levelName);
		} catch (XmlPullParserException e) {
			throw new RuntimeException(e.getLocalizedMessage());
		} catch (IOException e) {
			throw new RuntimeException(e.getLocalizedMessage());
		}

		// A partial last page counts too, so 45 levels give 3 pages.
		groupCount = (levels.length + LEVELS_PER_PAGE - 1) / LEVELS_PER_PAGE;

		// A fresh start opens the page holding the first unsolved level; after recreation the page
		// saved in onSaveInstanceState comes back.
		if (savedInstanceState == null) {
			final int resumeIndex = this.findResumeIndex();
			groupIndex = resumeIndex / LEVELS_PER_PAGE;
		} else {
			groupIndex = savedInstanceState.getInt("extra_group_index");
		}

		// Setup view.
		setContentView(R.layout.level_select);

		final View parentLayout = this.findViewById(R.id.level_root);
		// A background is picked at random each time the screen is created.
		parentLayout.setBackgroundDrawable(MyApp.randomBackground(this));

		final Resources resources = getResources();
		this.solvedDrawable = resources.getDrawable(R.drawable.level_solved);
		this.openDrawable = resources.getDrawable(R.drawable.level_open);
		this.lockedDrawable = resources.getDrawable(R.drawable.level_locked);

		((TextView) this.findViewById(R.id.level_title)).setTypeface(this.typeface);

		final GridView grid = (GridView) findViewById(R.id.level_grid);

		this.findViewById(R.id.level_page);
		this.prevButton = (Button) this.findViewById(R.id.level_prev);
		this.nextButton = (Button) this.findViewById(R.id.level_next);
		this.prevButton.setOnClickListener(this);
		this.nextButton.setOnClickListener(this);

		grid.setOnItemClickListener(this.itemClickListener);
		grid.setSelector(R.drawable.level_selector);
		grid.setAdapter(adapter);
		// Must come after groupIndex is set and both buttons are found, because it reads them.
		this.updateNavButtons();

		// The inherited container is set before showAd, which adds the banner there only when Play
		// Services is available.
		container = (ViewGroup) this.findViewById(R.id.level_ad_container);
		this.showAd(container);

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// onCreate reads this key back to restore the page.
		outState.putInt("extra_group_index", groupIndex);
		super.onSaveInstanceState(outState);
	}

}
