package net.milerel.common;

import java.io.Serializable;

/**
 * One move of a game: who made it (seat 0..2, or 4 for the world) and what it was.
 */
public class Move implements Serializable {
	public int source;
	public String action;

	public Move(int source, String action) {
		this.source = source;
		this.action = action;
	}
}
