/*
 * Plays whole Skat games through SimpleGame and checks the scores, refusals and hidden views
 * against deals whose play is known in advance. Each move goes through makeMove, which returns
 * null when it is taken and a non-null error when it is refused; ok asserts the null and play
 * splits a token list into seats and cards. Source 4 makes the deal, shows the skat, reveals hands
 * and reports timeouts and leaves, while seats 0 to 2 bid, declare and play. The deal helpers
 * build on each other (middlehandWins under heartsGame and nullByMiddlehand, heartsGame under
 * heartsWithSkat), so each test starts from a fixed point in the game.
 */
package net.milerel.common;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Whole Skat games through SimpleGame, with deals whose play is worked out by hand.
 */
class GameRulesTest {

	// Hearts: middlehand declares; the play gives him 98 points and 8 tricks.
	static final String H_P0 = "SJ DJ H8 H7 CA CT CK SK SQ S9";
	/**
	 * Middlehand holds CJ and HJ but forehand holds SJ, so the Hearts game is played with 1.
	 */
	static final String H_P1 = "CJ HJ HA HT HK HQ H9 SA ST DA";
	static final String H_P2 = "CQ C9 C8 C7 DT DK DQ D9 D8 S8";
	static final String H_SKAT = "S7 D7";
	/**
	 * The heart nine trumps the club ace, so middlehand takes the first trick with 11 points; the
	 * resign test stops right after it.
	 */
	static final String H_TRICK1 = "0CA 1H9 2C7";
	/**
	 * The other 27 tokens complete ten tricks; every token names its seat because the winner of a
	 * trick leads the next one.
	 */
	static final String H_REST = "1CJ 2C8 0H7 1HJ 2C9 0H8 1HA 2CQ 0DJ 0CT 1HQ 2D8 1HK 2D9 0SJ "
			+ "0CK 1HT 2DQ 1SA 2S8 0S9 1ST 2DK 0SQ 1DA 2DT 0SK";

	// Null: forehand holds only low cards and never takes a trick.
	static final String N_P0 = "D7 D8 D9 H7 H8 H9 S7 S8 C7 C8";
	static final String N_P1 = "DT DJ DQ DK DA HT HJ HQ HK HA";
	static final String N_P2 = "ST SJ SQ SK SA CT CJ CQ CK CA";
	static final String N_SKAT = "C9 S9";
	/**
	 * Forehand leads only the first trick and then only follows or discards, so as Null declarer
	 * he ends with no trick.
	 */
	static final String N_PLAY = "0D7 1DT 2SA 1DJ 2CA 0D8 1DQ 2SK 0D9 1DK 2CK 0H7 1DA 2SQ 0H8 "
			+ "1HT 2CQ 0H9 1HJ 2SJ 0S7 1HQ 2CJ 0S8 1HK 2ST 0C7 1HA 2CT 0C8";

	static String deal(String p0, String p1, String p2, String skat) {
		// Joins the three hands and the skat with dots, the form a deal move takes; deal("SJ DJ",
		// ...) starts with "SJ.DJ.".
		return (p0 + " " + p1 + " " + p2 + " " + skat).replace(' ', '.');
	}

	static void ok(SimpleGame g, int source, String... moves) {
		// The move string is the failure message, so a refused move names itself in the report.
		for (String m : moves) assertNull(g.makeMove(source, m, null), m);
	}

	// tokens "<seat><card>"
	static void play(SimpleGame g, String seq) {
		// "1CJ" gives seat 1 from the first character minus '0' and card CJ from the rest.
		for (String t : seq.split(" ")) ok(g, t.charAt(0) - '0', t.substring(1));
	}

	static GameResult result(SimpleGame g) {
		GameResult gr = new GameResult();
		// The result comes from the current state, so it reflects every move made up to this call.
		g.getCurrentState().gameResult(gr);
		return gr;
	}

	// middlehand bids, the others pass
	static SimpleGame middlehandWins(String deal, String bid) {
		SimpleGame g = new SimpleGame();
		// Source 4 deals, middlehand bids to forehand, who passes, and rearhand passes too, so
		// middlehand declares at the given bid.
		ok(g, 4, deal);
		ok(g, 1, bid);
		ok(g, 0, "p");
		ok(g, 2, "p");
		return g;
	}

	static SimpleGame heartsGame(String p1Bid) {
		return middlehandWins(deal(H_P0, H_P1, H_P2, H_SKAT), p1Bid);
	}

	// the game as a table relays it to viewer
	static SimpleGame view(SimpleGame w, int viewer) {
		SimpleGame v = new SimpleGame(viewer);
		// Each move is replayed with its own source but in the form moveSeenBy gives the viewer,
		// so cards the viewer may not see arrive as ??.
		for (int i = 0; i < w.getMoveHist().size(); i++) ok(v, w.getMoveHist().get(i).source, w.moveSeenBy(viewer, i));
		return v;
	}

	static SimpleGame heartsWithSkat(String bid) {
		SimpleGame g = heartsGame(bid);
		// Middlehand picks up the skat with s, source 4 shows S7 and D7, and he declares Hearts
		// discarding those two, so his hand is as dealt.
		ok(g, 1, "s");
		ok(g, 4, "S7.D7");
		ok(g, 1, "H.S7.D7");
		return g;
	}

	@Test
	void suitGameWithSkat() {
		SimpleGame g = heartsWithSkat("20");
		assertEquals(6, g.getCurrentState().getPhase());
		assertEquals(0, g.getToMove());
		play(g, H_TRICK1 + " " + H_REST);
		SimpleState s = g.getCurrentState();
		assertTrue(s.isFinished());
		// Forehand's party holds the 22 points the declarer missed: 120 minus 98.
		assertEquals(22, s.getPartyPoints(0));
		GameResult gr = result(g);
		assertFalse(gr.unknown);
		assertEquals(1, gr.declarer);
		assertEquals(98, gr.declCardPoints);
		assertEquals(8, gr.declTricks);
		assertEquals(1, gr.matadors);
		assertTrue(gr.schneider);
		assertFalse(gr.schwarz);
		assertFalse(gr.overbid);
		// with 1, game 2, schneider 3: 3 * 10
		assertEquals(30, gr.declValue);
	}

	@Test
	void overbidIsLostAtTheBidRoundedUp() {
		SimpleGame g = heartsWithSkat("33");
		play(g, H_TRICK1 + " " + H_REST);
		GameResult gr = result(g);
		assertTrue(gr.overbid);
		// 30 < 33: lost at 40, doubled
		assertEquals(-80, gr.declValue);
	}

	@Test
	void handGameWithSchwarzAnnouncedMissedIsLostDoubled() {
		SimpleGame g = heartsGame("18");
		ok(g, 1, "HHZ");
		GameDeclaration d = g.getGameDeclaration();
		assertTrue(d.hand && d.schneiderAnnounced && d.schwarzAnnounced && !d.ouvert);
		play(g, H_TRICK1 + " " + H_REST);
		GameResult gr = result(g);
		// 98 points make schneider but not schwarz, so the announced schwarz is missed.
		assertEquals(98, gr.declCardPoints);
		// with 1, game, hand, schneider, announced, schwarz, announced: 7 * 10, lost doubled
		assertEquals(-140, gr.declValue);
	}

	@Test
	void grandHandSchwarz() {
		SimpleGame g = new SimpleGame();
		// Forehand holds all four jacks and six clubs, the other hands hold neither jacks nor
		// clubs, and C7 and H7 lie in the skat.
		ok(g, 4, deal("CJ SJ HJ DJ CA CT CK CQ C9 C8", "SA ST SK SQ S9 S8 S7 HA HT HK",
				"DA DT DK DQ D9 D8 D7 HQ H9 H8", "C7 H7"));
		ok(g, 1, "p");
		ok(g, 2, "p");
		// forehand alone may still play
		assertEquals(0, g.getToMove());
		ok(g, 0, "18");
		assertEquals(0, g.getDeclarer());
		ok(g, 0, "GH");
		String[] d = "CJ SJ HJ DJ CA CT CK CQ C9 C8".split(" ");
		String[] a = "S7 S8 S9 SQ SK ST SA HK HT HA".split(" ");
		String[] b = "D7 D8 D9 DQ DK DT DA H8 H9 HQ".split(" ");
		// Forehand leads jacks and then clubs and the others can only discard, so he takes all ten
		// tricks.
		for (int i = 0; i < 10; i++) play(g, "0" + d[i] + " 1" + a[i] + " 2" + b[i]);
		GameResult gr = result(g);
		assertEquals(120, gr.declCardPoints);
		assertEquals(10, gr.declTricks);
		assertEquals(4, gr.matadors);
		assertTrue(gr.schneider && gr.schwarz);
		// with 4, game, hand, schneider, schwarz: 8 * 24
		assertEquals(192, gr.declValue);
	}

	static SimpleGame nullGame(String decl) {
		SimpleGame g = new SimpleGame();
		ok(g, 4, deal(N_P0, N_P1, N_P2, N_SKAT));
		ok(g, 1, "p");
		ok(g, 2, "p");
		// Forehand bids 18 and takes the skat in one call, and source 4 then shows C9 and S9.
		ok(g, 0, "18", "s");
		ok(g, 4, "C9.S9");
		ok(g, 0, decl);
		return g;
	}

	@Test
	void nullAndNullOuvertWon() {
		// The skat may be discarded in either order (C9.S9 here, S9.C9 below); a won Null counts
		// 23 and Null Ouvert 46.
		SimpleGame g = nullGame("N.C9.S9");
		play(g, N_PLAY);
		GameResult gr = result(g);
		assertTrue(g.getCurrentState().isFinished());
		assertEquals(0, gr.declTricks);
		assertEquals(23, gr.declValue);

		g = nullGame("NO.S9.C9");
		assertTrue(g.getGameDeclaration().ouvert);
		assertFalse(g.getGameDeclaration().hand);
		play(g, N_PLAY);
		assertEquals(46, result(g).declValue);
	}

	// middlehand holds the high cards: the first trick he must take ends the game
	static SimpleGame nullByMiddlehand(String decl, String bid) {
		SimpleGame g = middlehandWins(deal(N_P0, N_P1, N_P2, N_SKAT), bid);
		// The declaration comes straight after the bidding, without taking the skat, so it is a
		// hand game.
		ok(g, 1, decl);
		return g;
	}

	@Test
	void nullHandValuesAndEarlyLoss() {
		SimpleGame g = nullByMiddlehand("NH", "18");
		// Rearhand has no diamond and throws SA, so middlehand's DT takes the first trick and the
		// Null ends at once.
		play(g, "0D7 1DT 2SA");
		assertTrue(g.getCurrentState().isFinished());
		GameResult gr = result(g);
		assertEquals(1, gr.declTricks);
		// Null Hand counts 35, lost doubled: -70.
		assertEquals(-70, gr.declValue);

		g = nullByMiddlehand("NOH", "18");
		play(g, "0D7 1DT 2SA");
		// Null Ouvert Hand counts 59, lost doubled: -118.
		assertEquals(-118, result(g).declValue);

		// Null Hand (35) declared over a bid of 36 is overbid
		g = nullByMiddlehand("NH", "36");
		play(g, "0D7 1DT 2SA");
		assertTrue(result(g).overbid);
	}

	@Test
	void allPassed() {
		SimpleGame g = new SimpleGame();
		ok(g, 4, deal(H_P0, H_P1, H_P2, H_SKAT));
		ok(g, 1, "p");
		ok(g, 2, "p");
		// With every seat passed the game ends before any card is played.
		ok(g, 0, "p");
		GameResult gr = result(g);
		assertTrue(g.getCurrentState().isFinished());
		assertTrue(gr.passed);
		assertEquals(-1, gr.declarer);
		assertEquals(0, gr.declValue);
	}

	@Test
	void biddingOrder() {
		SimpleGame g = new SimpleGame();
		assertEquals(4, g.getToMove());
		ok(g, 4, deal(H_P0, H_P1, H_P2, H_SKAT));
		// middlehand bids to forehand
		assertEquals(1, g.getToMove());
		assertEquals(0, g.getCurrentState().getAsked());
		ok(g, 1, "18");
		assertEquals(2, g.getCurrentState().getPhase());
		// y holds the bid, so middlehand must raise to go on.
		ok(g, 0, "y");
		ok(g, 1, "20");
		ok(g, 0, "p");
		// rearhand bids to the winner
		assertEquals(2, g.getToMove());
		assertEquals(1, g.getCurrentState().getAsked());
		// Rearhand bids 22 to middlehand, who holds, then rearhand passes, so middlehand wins the
		// bidding at 22.
		ok(g, 2, "22");
		assertEquals(1, g.getToMove());
		ok(g, 1, "y");
		ok(g, 2, "p");
		SimpleState s = g.getCurrentState();
		assertEquals(3, s.getPhase());
		assertEquals(1, s.getDeclarer());
		assertEquals(1, s.getParty(1));
		assertEquals(0, s.getParty(2));
		assertEquals(22, s.getMaxBid());
		// Forehand held 18 before passing on 20, and middlehand held rearhand's 22.
		assertEquals(18, s.getMaxBid(0));
		assertEquals(22, s.getMaxBid(1));

		// forehand passes: rearhand bids to middlehand, who passes: rearhand plays
		g = new SimpleGame();
		ok(g, 4, deal(H_P0, H_P1, H_P2, H_SKAT));
		ok(g, 1, "18");
		ok(g, 0, "p");
		ok(g, 2, "20");
		ok(g, 1, "p");
		assertEquals(2, g.getDeclarer());
		assertEquals(3, g.getCurrentState().getPhase());
	}

	@Test
	void legalBidValues() {
		// Bids step through the legal Skat values: 22 to 23, 59 to 60, 216 to 240; 264 has no next
		// value and 18 no previous one, both giving 0.
		assertEquals(18, SimpleState.nextLegalBid(0));
		assertEquals(23, SimpleState.nextLegalBid(22));
		assertEquals(60, SimpleState.nextLegalBid(59));
		assertEquals(240, SimpleState.nextLegalBid(216));
		assertEquals(0, SimpleState.nextLegalBid(264));
		assertEquals(46, SimpleState.prevLegalBid(48));
		assertEquals(0, SimpleState.prevLegalBid(18));
	}

	@Test
	void movesRefused() {
		SimpleGame g = new SimpleGame();
		// Only source 4 may deal, and a deal with a repeated skat card is refused.
		assertNotNull(g.makeMove(0, deal(H_P0, H_P1, H_P2, H_SKAT), null));
		assertNotNull(g.makeMove(4, deal(H_P0, H_P1, H_P2, "S7 S7"), null));
		ok(g, 4, deal(H_P0, H_P1, H_P2, H_SKAT));
		// Forehand may not open the bidding, and 19 is no legal value.
		assertNotNull(g.makeMove(0, "18", null));
		assertNotNull(g.makeMove(1, "19", null));
		ok(g, 1, "20");
		ok(g, 0, "y");
		// Once 20 is held, middlehand can neither drop back to 18 nor repeat 20.
		assertNotNull(g.makeMove(1, "18", null));
		assertNotNull(g.makeMove(1, "20", null));
		ok(g, 1, "p");
		ok(g, 2, "p");
		// Forehand held 20 and both others passed, so forehand declares.
		assertEquals(0, g.getDeclarer());
		assertNotNull(g.makeMove(0, "XH", null));
		ok(g, 0, "s");
		// The skat shown must be the dealt S7 and D7, and either order is taken.
		assertNotNull(g.makeMove(4, "S8.D7", null));
		ok(g, 4, "D7.S7");
		// Forehand holds no HA, so he cannot discard it.
		assertNotNull(g.makeMove(0, "G.HA.S7", null));
		ok(g, 0, "G.D7.S7");
		assertEquals(6, g.getCurrentState().getPhase());
		// not held, wrong player, then not following suit
		assertNotNull(g.makeMove(0, "HA", null));
		assertNotNull(g.makeMove(1, "HA", null));
		ok(g, 0, "CA");
		assertNotNull(g.makeMove(1, "CA", null));
		// middlehand has no plain club and may play anything
		ok(g, 1, "SA");
		// Rearhand holds CQ, C9, C8 and C7 and must follow clubs.
		assertNotNull(g.makeMove(2, "DT", null));
		int before = g.getStateNum();
		assertNotNull(g.makeMove(2, "18", null));
		assertEquals(before, g.getStateNum());
		// undoMove drops the last state, taking back middlehand's SA.
		g.undoMove();
		assertEquals(before - 1, g.getStateNum());
		assertEquals(1, g.getToMove());
		assertEquals(1, g.getCurrentState().getTrick().size());
		// In Grand the spade ace is no trump and off suit, so forehand's CA takes the trick.
		ok(g, 1, "SA");
		ok(g, 2, "CQ");
		// forehand's ace wins and leads again
		assertEquals(0, g.getToMove());
		assertTrue(g.getCurrentState().getTrick().isEmpty());
	}

	@Test
	void showCardsGivesTheRestToTheDeclarer() {
		SimpleGame g = heartsWithSkat("20");
		play(g, H_TRICK1 + " 1CJ 2C8 0H7 1HJ 2C9 0H8");
		// only the declarer may show
		assertNotNull(g.makeMove(0, "SC", null));
		// Showing after three tricks gives the declarer every card still out, hence 120 points and
		// 10 tricks; with 1, game, schneider, schwarz is 4 times the Hearts base 10.
		ok(g, 1, "SC");
		SimpleState s = g.getCurrentState();
		assertTrue(s.isFinished());
		GameResult gr = result(g);
		assertEquals(120, gr.declCardPoints);
		assertEquals(10, gr.declTricks);
		// with 1, game, schneider, schwarz
		assertEquals(40, gr.declValue);
	}

	@Test
	void resignOrder() {
		SimpleGame g = heartsWithSkat("20");
		play(g, H_TRICK1);
		// out of turn: the declarer is to move
		ok(g, 0, "RE");
		assertEquals(6, g.getCurrentState().getPhase());
		assertEquals(1, g.getCurrentState().getResigned(0));
		// Forehand's second RE leaves his count at 1, and rearhand's RE then ends the game; the
		// counts record the order of resigning, 1 and 2.
		ok(g, 0, "RE");
		ok(g, 2, "RE");
		SimpleState s = g.getCurrentState();
		assertTrue(s.isFinished());
		assertEquals(1, s.getResigned(0));
		assertEquals(2, s.getResigned(2));
		assertEquals(0, s.getResigned(1));
		GameResult gr = result(g);
		assertTrue(gr.resigned);
		assertTrue(gr.declValue > 0);

		// the declarer gives up: lost, with 11 points schneider
		g = heartsWithSkat("20");
		play(g, H_TRICK1);
		// The declarer resigns holding only the first trick's 11 points, so the defenders get 109
		// and he is schneider: with 1, game, schneider is 3, times 10, lost doubled is -60.
		ok(g, 1, "RE");
		gr = result(g);
		assertEquals(1, g.getCurrentState().getResigned(1));
		assertEquals(11, gr.declCardPoints);
		assertEquals(109, g.getCurrentState().getPartyPoints(0));
		assertEquals(-60, gr.declValue);
	}

	@Test
	void timeoutAndMatadorsWithout() {
		// middlehand plays Diamonds Hand without 2 (CJ, SJ missing, HJ held)
		SimpleGame g = nullByMiddlehand("DH", "18");
		// Forehand times out before the first card, so the declarer wins: without 2, game, hand is
		// 4, times the Diamonds base 9, giving 36.
		ok(g, 4, "TI.0");
		GameResult gr = result(g);
		assertTrue(g.getCurrentState().isFinished());
		assertEquals(0, gr.timeout);
		assertEquals(-2, gr.matadors);
		assertEquals(36, gr.declValue);

		g = nullByMiddlehand("DH", "18");
		// After forehand's D7 middlehand is to move, and his own timeout loses doubled: -72.
		play(g, "0D7");
		ok(g, 4, "TI.1");
		assertEquals(-72, result(g).declValue);

		g = nullByMiddlehand("DH", "18");
		ok(g, 4, "LE.2");
		gr = result(g);
		assertEquals(2, gr.left);
		// A leave records the seat in left and keeps timeout at -1.
		assertEquals(-1, gr.timeout);

		// a timeout while bidding: no declarer
		g = new SimpleGame();
		ok(g, 4, deal(H_P0, H_P1, H_P2, H_SKAT));
		// Middlehand, first to bid, times out, so the game ends with no declarer without counting
		// as passed.
		ok(g, 4, "TI.1");
		gr = result(g);
		assertEquals(-1, gr.declarer);
		assertFalse(gr.passed);
		assertEquals(1, gr.timeout);
	}

	@Test
	void viewHidesOtherCards() {
		SimpleGame w = heartsWithSkat("20");
		SimpleGame v = view(w, 0);
		SimpleState s = v.getState(2);
		assertEquals(Hand.toCardList(v.getHandInitial(0)).toString(),
				Hand.toCardList(w.getHandInitial(0)).toString());
		// Middlehand's cards are unknown to forehand's view, so his hand is 0 while his count
		// stays 10.
		assertEquals(0, s.getHand(1));
		assertEquals(10, s.numCards(1));
		assertEquals("??", s.getSkat0().toString());
		// the skat shown to the declarer and his discards stay hidden from forehand
		assertEquals("??.??", w.moveSeenBy(0, 5));
		assertEquals("H.??.??", w.moveSeenBy(0, 6));
		assertEquals("S7.D7", w.moveSeenBy(1, 5));
		assertEquals("??", v.getCurrentState().getSkat0().toString());
		// the world takes no hidden card
		assertNotNull(new SimpleGame().makeMove(4, w.moveSeenBy(0, 0), null));
		// cards from hidden hands are taken on trust, known ones are checked
		assertNotNull(v.makeMove(0, "HA", null));
		play(v, H_TRICK1 + " " + H_REST);
		assertTrue(v.getCurrentState().isFinished());
		assertEquals(98, result(v).declCardPoints);
		// the end shows everything: the view then knows the matadors
		String r = w.getRevealMove();
		assertNull(r);
		play(w, H_TRICK1 + " " + H_REST);
		// Nothing is revealed before the end; afterwards the reveal is the skat, and once it is
		// applied nothing is left to reveal.
		r = w.getRevealMove();
		assertEquals("S7.D7", r);
		ok(w, 4, r);
		ok(v, 4, r);
		assertNull(w.getRevealMove());
		assertEquals(30, result(v).declValue);
		assertFalse(result(v).unknown);
	}

	@Test
	void ouvertHandIsRevealedToTheViews() {
		SimpleGame w = nullByMiddlehand("NOH", "18");
		// The reveal covers all 32 places in deal order: forehand's 10 hidden, middlehand's 10
		// shown, then rearhand's 10 and the skat's 2 hidden.
		String r = w.getRevealMove();
		assertEquals("??.??.??.??.??.??.??.??.??.??." + N_P1.replace(' ', '.')
				+ ".??.??.??.??.??.??.??.??.??.??.??.??", r);
		ok(w, 4, r);
		assertNull(w.getRevealMove());
		SimpleGame v = view(w, 2);
		assertEquals(w.getCurrentState().getHand(1), v.getCurrentState().getHand(1));
		assertEquals(0, v.getCurrentState().getHand(0));
		// now middlehand must follow suit in the view too
		ok(v, 0, "D7");
		// With middlehand's cards revealed, the view knows he holds diamonds and refuses HA on
		// forehand's D7.
		assertNotNull(v.makeMove(1, "HA", null));
		ok(v, 1, "DT");
	}
}
