/*
 * Holds an ordered, publicly mutable list of BoxArray board snapshots that starts empty.
 */
package com.dalrelia.movepuzzle.model;

import java.util.ArrayList;

public final class History {
	public ArrayList<BoxArray> entries = new ArrayList<>();
}
