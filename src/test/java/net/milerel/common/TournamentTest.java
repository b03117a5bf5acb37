/*
 * Tests TournamentData and TournamentTableGenerator without a server, under a Clock whose time the
 * tests set by hand. Each tick follows a move of clock.now to the next event time, stepping
 * through the wait, rounds and breaks. At each step the tests check the state, table layout,
 * player count and next event time. They also cover an info-string round trip, rejected info
 * strings, and the table types generated for a few player counts.
 */
package net.milerel.common;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Calendar;

import static org.junit.jupiter.api.Assertions.*;

class TournamentTest {

	static final long START = 1_900_000_000_000L; // 2030
	static final long MIN = 60_000L;

	/**
	 * Each call returns a new Calendar set to now, which starts one minute before START.
	 */
	static class Clock extends TimeProvider {
		long now = START - MIN;

		@Override
		public Calendar now() {
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(now);
			return c;
		}
	}

	static TournamentData parse(Clock clock, String info) {
		return TournamentData.fromInfoString(clock, new SReader(info));
	}

	@Test
	void scheduleAndSeating() {
		Clock clock = new Clock();
		// 3 rounds, 2 blocks, 1 random round, 4-seat tables allowed, 30 min rounds, 10 between
		TournamentData td = parse(clock, "tour1 ann 3 2 1 0 " + START + " 30 10 0 -1 0");
		for (String p : new String[] { "ann", "bob", "cid", "dan", "eve" }) td.registerPlayer(p);
		assertThrows(RuntimeException.class, () -> td.registerPlayer("bob"));
		// Removing eve leaves four players for round one.
		td.unregisterPlayer("eve");
		// the info string reads back as the same tournament
		assertEquals(td.getInfoString(), parse(clock, td.getInfoString()).getInfoString());
		assertEquals(START, td.getNextEventTime());
		// Before START, tick reports no change.
		assertFalse(td.tick());

		clock.now = START;
		assertTrue(td.tick());
		assertTrue(td.inProgress());
		assertThrows(RuntimeException.class, () -> td.registerPlayer("fay"));
		// 4 players: one 4-seat table, no bot
		ArrayList<TournamentTable> tables = td.getCurrentRound().tables;
		assertEquals(1, tables.size());
		assertEquals("4", tables.get(0).type);
		assertEquals(4, td.getNumPlayers());
		// The first round ends 30 minutes after START.
		assertEquals(START + 30 * MIN, td.getNextEventTime());

		clock.now = START + 30 * MIN;
		assertTrue(td.tick());
		assertEquals(TournamentData.STATE_WAIT_START, td.getState());
		// A 10-minute break follows, so round two starts at START plus 40 minutes.
		assertEquals(START + 40 * MIN, td.getNextEventTime());
		// Registering is refused while a round runs but allowed in the break.
		td.registerPlayer("fay");
		clock.now = START + 40 * MIN;
		assertTrue(td.tick());
		// 5 players: a 3-seat and a 4-seat table, two bots fill the seats and are registered
		tables = td.getCurrentRound().tables;
		assertEquals(2, tables.size());
		// Five players take a 3-seat and a 4-seat table; the two bots filling them make the count
		// 7.
		assertEquals(7, td.getNumPlayers());
		assertEquals(1, td.numRemainingRounds());

		// Round two ends at 70 minutes, the break at 80, and round three at 110, when the
		// tournament finishes.
		clock.now = START + 70 * MIN;
		td.tick();
		clock.now = START + 80 * MIN;
		td.tick();
		clock.now = START + 110 * MIN;
		assertTrue(td.tick());
		assertTrue(td.isFinished());
		// Once finished, tick reports no change.
		assertFalse(td.tick());
	}

	@Test
	void nobodyRegisteredFinishesAtTheStart() {
		Clock clock = new Clock();
		TournamentData td = parse(clock, "tour2 bob 2 1 0 1 " + START + " 20 5 0 -1 0");
		clock.now = START;
		assertTrue(td.tick());
		assertTrue(td.isFinished());
	}

	@Test
	void badInfoStrings() {
		Clock clock = new Clock();
		assertEquals("rounds > 100 or < 0",
				assertThrows(RuntimeException.class, () -> parse(clock, "tour ann 0 1 0 0 " + START + " 20 5 0 -1 0")).getMessage());
		// The two-letter name is too short.
		assertTrue(assertThrows(RuntimeException.class, () -> parse(clock, "ab ann 2 1 0 0 " + START + " 20 5 0 -1 0"))
				.getMessage().startsWith("name too short"));
		assertEquals("numRandomRounds out of range",
				assertThrows(RuntimeException.class, () -> parse(clock, "tour ann 2 1 3 0 " + START + " 20 5 0 -1 0")).getMessage());
	}

	static String types(int players, boolean only3) {
		StringBuilder sb = new StringBuilder();
		// Joins the type of each generated table, in order.
		for (TournamentTable t : new TournamentTableGenerator(players, only3).generateTables()) sb.append(t.type);
		return sb.toString();
	}

	@Test
	void tableGenerator() {
		assertEquals("3", types(2, false));
		// 11 players split into 3 + 4 + 4 seats; with only3 set, 7 players need 3 + 3 + 3.
		assertEquals("344", types(11, false));
		assertEquals("333", types(7, true));
		// Zero players are refused.
		assertThrows(RuntimeException.class, () -> types(0, false));
	}
}
