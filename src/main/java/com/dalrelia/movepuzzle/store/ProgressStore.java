/*
 * Tracks progress for each scenario code in two preference files: how many of its levels are
 * unlocked, and a stored move count per level. Keys are built from the code as "code_unlock" and
 * "code_level". A single lazily created instance uses the application context.
 */
package com.dalrelia.movepuzzle.store;

import android.content.Context;
import android.content.SharedPreferences;

public final class ProgressStore {
	private static ProgressStore instance;

	private final SharedPreferences scenarioPrefs;
	private final SharedPreferences levelPrefs;

	private ProgressStore(final Context context) {
		scenarioPrefs = context.getSharedPreferences("scenario_pref_file",
				Context.MODE_PRIVATE);

		levelPrefs = context.getSharedPreferences("level_pref_file",
				Context.MODE_PRIVATE);
	}

	public static ProgressStore getInstance(final Context context) {
		if (instance == null) {
			instance = new ProgressStore(context.getApplicationContext());
		}
		return instance;
	}

	private static String unlockKey(final String code) {
		return String.format("%s_unlock", code);
	}

	public static String levelKey(final String code, final int level) {
		// String.valueOf turns a null code into "null"; code "abc" and level 3 give "abc_3".
		return new StringBuilder(String.valueOf(code)).append("_")
				.append(level).toString();
	}

	private int getUnlockCount(final String code) {
		final String key = ProgressStore.unlockKey(code);

		// The default of 1 keeps the first level open before any progress is saved.
		return scenarioPrefs.getInt(key, 1);
	}

	// 目前該關分數
	public synchronized int getLevelScore(final String code, final int level) {
		final String key = ProgressStore.levelKey(code, level);

		// -1 marks a level with no stored score.
		return levelPrefs.getInt(key, -1);
	}

	public synchronized void setLevelScore(final String code, final int level,
			final int moveCount) {
		final String key = ProgressStore.levelKey(code, level);

		// Overwrites any earlier value without comparing to it.
		levelPrefs.edit().putInt(key, moveCount).commit();
	}

	public void unlockNext(final String code, final int level) {
		// Non-positive levels never unlock anything.
		if (level <= 0) {
			return;
		}

		int unlockCount = getUnlockCount(code);

		// Only finishing the newest open level raises the count: with count 2, level 2 gives 3,
		// while replaying level 1 changes nothing.
		if (level >= unlockCount) {
			++unlockCount;

			final String key = ProgressStore.unlockKey(code);

			scenarioPrefs.edit().putInt(key, unlockCount).commit();
		}
	}

	public boolean isLocked(final String code, final int level) {
		final int unlockCount = getUnlockCount(code);

		// With count 2, levels 2 and below are open and level 3 is locked.
		return (level > unlockCount);
	}
}
