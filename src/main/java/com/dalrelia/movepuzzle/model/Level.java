/*
 * Holds one puzzle's data: its starting tiles, a HintMove sequence, a goal number, a help image
 * value and a name.
 */
package com.dalrelia.movepuzzle.model;

public final class Level {
	public int goal;
	public int helpImage;
	public String name;
	public Box[] boxes;
	public HintMove[] moves;

	/**
	 * Expects boxes and moves to be non-null; every item is followed by a comma and space, so the
	 * text ends with a trailing separator.
	 */
	@Override
	public final String toString() {
		final StringBuilder sb = new StringBuilder();

		sb.append("goal: ");
		sb.append(goal);

		sb.append(", name: ");
		sb.append(name);

		sb.append(", boxes: ");
		for (int i = 0; i < boxes.length; ++i) {
			sb.append(boxes[i].toString());
			sb.append(", ");
		}

		sb.append("moves: ");
		for (int i = 0; i < moves.length; ++i) {
			sb.append(moves[i].toString());
			sb.append(", ");
		}

		return sb.toString();
	}
}
