package net.milerel.common;

/**
 * What SimpleState.gameResult fills in. declValue is positive when the declarer won, negative
 * (doubled) when lost; matadors is positive "with", negative "without".
 */
public class GameResult {
	public boolean unknown;
	public boolean passed;
	public int declarer = -1;
	public int declValue;
	public int matadors;
	public int declCardPoints;
	public int declTricks;
	public boolean schneider;
	public boolean schwarz;
	public boolean overbid;
	public boolean resigned;
	public int timeout = -1;
	public int left = -1;
}
