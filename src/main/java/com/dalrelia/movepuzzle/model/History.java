package com.dalrelia.movepuzzle.model;

import java.util.ArrayList;

public final class History {
	/**
	 * A raw list, so callers must cast each entry they read.
	 */
	public ArrayList entries = new ArrayList<>();
}
