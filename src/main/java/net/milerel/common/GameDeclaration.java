package net.milerel.common;

import java.io.Serializable;

/**
 * The declared game: type -1 none yet, 0..3 suit (D H S C), 4 Grand, 5 Null.
 */
public class GameDeclaration implements Serializable {

	public static final String[] gameNames = { "D", "H", "S", "C", "G", "N" };
	// base values of the suit games and Grand
	public static final int[] baseValues = { 9, 10, 11, 12, 24 };

	public int type = -1;
	public boolean hand;
	public boolean ouvert;
	public boolean schneiderAnnounced;
	public boolean schwarzAnnounced;

	public GameDeclaration copy() {
		GameDeclaration d = new GameDeclaration();
		d.type = type;
		d.hand = hand;
		d.ouvert = ouvert;
		d.schneiderAnnounced = schneiderAnnounced;
		d.schwarzAnnounced = schwarzAnnounced;
		return d;
	}

	// Null 23, Null Hand 35, Null Ouvert 46, Null Ouvert Hand 59
	public int nullValue() {
		return ouvert ? (hand ? 59 : 46) : (hand ? 35 : 23);
	}
}
