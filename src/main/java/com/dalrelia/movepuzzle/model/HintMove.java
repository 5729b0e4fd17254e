/*
 * Mutable holder for one hint step; a level's moves array holds these in solution order, and
 * GameTest replays them.
 */
package com.dalrelia.movepuzzle.model;

/**
 * One step of a level's solution: the tile at grid (x, y) swaps with its right neighbour, or with
 * the cell above when rotated.
 */
public final class HintMove {
	public int x;
	public int y;
	public boolean rotated;

}
