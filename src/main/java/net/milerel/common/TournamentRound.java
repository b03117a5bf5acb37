/*
 * Holds one round of a tournament: its start time and the tables to be played.
 */
package net.milerel.common;

import java.util.ArrayList;

public class TournamentRound {
	long startTime;
	ArrayList<TournamentTable> tables = new ArrayList<TournamentTable>();
}
