package net.milerel.common;

/**
 * One table of a tournament round: its seats (type "3" or "4"), the players seated there and, once
 * the round has started, the room's table.
 */
public class TournamentTable {

	private static int tableCount = 0;

	String name;
	String type;
	TournamentPlayer[] players;
	Table table = null;

	public TournamentTable(int seatNum) {
		// a valid table id, unique in the process
		name = "tt" + (++tableCount);
		type = String.valueOf(seatNum);
		players = new TournamentPlayer[seatNum];
	}

	public TournamentPlayer getPlayerByName(String name) {
		for (TournamentPlayer p : players) {
			if (p != null && p.name.equals(name))
				return p;
		}
		return null;
	}
}
