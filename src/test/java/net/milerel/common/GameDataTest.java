package net.milerel.common;

import com.fasterxml.jackson.databind.ObjectMapper;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class GameDataTest {

	// a full game record survives JSON (as a table's end line carries it) and replays to the same game
	@Test
	void fromGameToGameRoundTrip() throws Exception {
		SimpleGame g = GameRulesTest.heartsWithSkat("20");
		g.setPlayerName(0, "ann");
		g.setPlayerName(1, "bob");
		g.setPlayerName(2, "xskat:1");
		g.setId("g7");
		GameRulesTest.play(g, GameRulesTest.H_TRICK1 + " 1CJ 2C8 0H7");
		// out of turn moves keep their source
		GameRulesTest.ok(g, 2, "RE");
		GameRulesTest.ok(g, 0, "RE");
		GameRulesTest.ok(g, 4, g.getRevealMove());

		ObjectMapper m = new ObjectMapper();
		String json = m.writeValueAsString(GameData.fromGame(g));
		GameData gd = m.readValue(json, GameData.class);
		assertNull(gd.check());
		assertEquals("bob", gd.PN[1]);
		assertEquals(1, (int) gd.GF.DE);
		assertEquals("H", gd.GF.GT);
		assertEquals("S7.D7", gd.GF.DC);
		assertEquals(true, gd.GF.RE);
		assertEquals(false, gd.GF.DR);
		assertEquals(7, (int) gd.GF.TN);

		SimpleGame g2 = gd.toGame();
		assertNotNull(g2);
		assertEquals("g7", g2.getId());
		assertEquals("xskat:1", g2.getPlayerName(2));
		// the deal comes back sorted; the hands and every later move are the same
		for (int p = 0; p < 3; p++) assertEquals(g.getHandInitial(p), g2.getHandInitial(p));
		for (int i = 1; i < 16; i++) {
			assertEquals(g.getMoveHist().get(i).source, g2.getMoveHist().get(i).source);
			assertEquals(g.getMoveHist().get(i).action, g2.getMoveHist().get(i).action);
		}
		GameResult a = GameRulesTest.result(g), b = GameRulesTest.result(g2);
		assertEquals(a.declValue, b.declValue);
		assertEquals(a.declCardPoints, b.declCardPoints);
		assertEquals(2, g2.getCurrentState().getResigned(0));
		assertEquals(gd.GF.SO, (Integer) b.declValue);
	}
}
