/*
 * Works out how many 3-seat and 4-seat tables fit a player count and returns empty TournamentTable
 * entries of those sizes, with the 3-seat tables first.
 */
package net.milerel.common;

import java.util.ArrayList;

public class TournamentTableGenerator {

	private int numPlayers;
	private boolean only3tables;

	public TournamentTableGenerator(int numPlayers, boolean only3tables) {
		this.numPlayers = numPlayers;
		this.only3tables = only3tables;
	}
	
	public ArrayList<TournamentTable> generateTables() {
		if (numPlayers == 0)
			throw new RuntimeException("Cannot seat 0 players");
		int num3Tables = 0;
		int num4Tables = 0;
		if (numPlayers <= 3) {
			num3Tables = 1;
		} else if (only3tables){
			// For example, 7 players give 3 tables of 3.
			num3Tables = (int)Math.ceil(numPlayers / 3.0);
		} else {
			// As many 4-seat tables as fit, plus one 3-seat table for any remainder; 10 players
			// give two 4-seat tables and one 3-seat table, 11 seats in all.
			num4Tables = (int)Math.floor(numPlayers / 4.0);
			if (numPlayers % 4 != 0)
				num3Tables = 1;
		}

		ArrayList<TournamentTable> tables = new ArrayList<TournamentTable>();
		for (int i=0 ; i<num3Tables ; i++) {
			tables.add(new TournamentTable(3));
		}
		for (int i=0 ; i<num4Tables ; i++) {
			tables.add(new TournamentTable(4));
		}
		return tables;
	}
}
