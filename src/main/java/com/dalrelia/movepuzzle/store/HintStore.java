/*
 * Keeps hint data in its own preference file: a per-level hint counter, keyed the same way as
 * ProgressStore level keys, and one stored timestamp. A single lazily created instance is shared,
 * built on the application context. Its first creation stamps the current time if none is stored.
 */
package com.dalrelia.movepuzzle.store;

import android.content.Context;
import android.content.SharedPreferences;

public final class HintStore {
	private static HintStore instance;

	private final SharedPreferences prefs;

	private HintStore(final Context context) {
		prefs = context.getSharedPreferences("hint_pref_file",
				Context.MODE_PRIVATE);
	}

	public static HintStore getInstance(final Context context) {
		if (instance == null) {
			instance = new HintStore(context.getApplicationContext());
			// -1 is the default when no time is stored, so the stamp is written once and kept on
			// later launches.
			if(instance.getHintTime() < 0) {
				instance.setHintTime(System.currentTimeMillis());
			}
		}
		return instance;
	}
	
	public int getHintCount(String code,int level) {
		
		final String key = ProgressStore.levelKey(code, level);
		// Levels never hinted read 0.
		return prefs.getInt(key, 0);
	}
	
	public long getHintTime() {	
		return prefs.getLong("game_hint_time_key",-1);
	}
	
	public void setHintTime(long time) {
		prefs.edit()
		.putLong("game_hint_time_key", time)
		.commit();
	}
	
	public void incrementHintCount(String code, int level) {
		final String key = ProgressStore.levelKey(code, level);

		// Increments by reading the current value and writing it plus one, so a count of 2 becomes
		// 3; commit writes synchronously.
		final int hintcount = getHintCount(code, level);
		prefs.edit()
		.putInt(key, hintcount + 1)
		.commit();
	}
	
}
