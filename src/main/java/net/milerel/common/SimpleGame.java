package net.milerel.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Random;

/**
 * A Skat game as one viewer sees it: the states and the moves between them. State i is the
 * state before move i. Owner 4 (the world) knows all cards; owner 0..2 is that player's view,
 * any other owner an observer's; other cards read "??" there.
 *
 * Moves (source 0..2 a player, 4 the world): deal = 32 cards joined by "." (hands 0, 1, 2,
 * skat); bid "18", "20", ... or pass "p"; answer "y" or "p"; "s" takes the skat, hand games
 * "GH", "CHS", "CHZ", "CO", "NH", "NOH"; the world shows the skat "c1.c2" (phase 4); discard and
 * declare "G.c1.c2", "C.c1.c2", "N.c1.c2", "NO.c1.c2"; a card "CJ"; in card play "SC" (the
 * declarer shows) and "RE" (resign). World moves later on: "TI.p" timeout and "LE.p" left of
 * player p (game over), and a reveal: the current hands 0, 1, 2 and the skat joined by "."
 * with "??" where hidden (see getRevealMove).
 */
public class SimpleGame implements Serializable {

	public static final int WORLD = 4;

	private int owner;
	private ArrayList<SimpleState> states = new ArrayList<>();
	private ArrayList<Move> moves = new ArrayList<>();
	private String[] playerNames = { "", "", "" };
	private String[] ratings = { "", "", "" };
	private String place = "";
	private String seriesId = "";
	private String id = "";
	private String dateTime = "";

	public SimpleGame() {
		this(WORLD);
	}

	public SimpleGame(int owner) {
		this.owner = owner;
		states.add(new SimpleState());
	}

	public int getOwner() { return owner; }

	// returns null or an error text; the third argument is not used
	public String makeMove(int source, String action, String x) {
		SimpleState s = getCurrentState().copy();
		String err = s.apply(source, action, owner == WORLD);
		if (err != null) return err;
		states.add(s);
		moves.add(new Move(source, action));
		return null;
	}

	public void undoMove() {
		if (moves.isEmpty()) return;
		moves.remove(moves.size() - 1);
		states.remove(states.size() - 1);
	}

	public SimpleState getCurrentState() { return states.get(states.size() - 1); }
	public SimpleState getState(int i) { return states.get(i); }
	public int getStateNum() { return states.size(); }
	public ArrayList<Move> getMoveHist() { return moves; }

	// 0..2, 4 for the world, -1 when the game is over
	public int getToMove() { return getCurrentState().getToMove(); }
	public boolean isFinished() { return getCurrentState().isFinished(); }
	public int getDeclarer() { return getCurrentState().getDeclarer(); }
	public GameDeclaration getGameDeclaration() { return getCurrentState().getGameDeclaration(); }

	// the hand as dealt (as far as this view knows it), 0 before the deal
	public int getHandInitial(int p) {
		return states.size() > 1 ? states.get(1).getHand(p) : 0;
	}

	// the skat as dealt, null before the deal
	public Card[] getOriginalSkat() {
		if (states.size() < 2) return null;
		return new Card[] { states.get(1).getSkat0(), states.get(1).getSkat1() };
	}

	public Card getOriginalSkat(int i) {
		return getOriginalSkat()[i];
	}

	public String getPlayerName(int p) { return playerNames[p]; }
	public void setPlayerName(int p, String name) { playerNames[p] = name; }
	public String getRating(int p) { return ratings[p]; }
	public void setRating(int p, String r) { ratings[p] = r; }
	public String getPlace() { return place; }
	public void setPlace(String s) { place = s; }
	public String getSeriesId() { return seriesId; }
	public void setSeriesId(String s) { seriesId = s; }
	public String getId() { return id; }
	public void setId(String s) { id = s; }
	public String getDateTime() { return dateTime; }
	public void setDateTime(String s) { dateTime = s; }

	// - - - - - - - - - - - - - for a table driving the game - - - - - - - - - - - - -

	public static String randomDeal(Random rng) {
		ArrayList<Card> cards = new ArrayList<>();
		for (int i = 0; i < 32; i++) cards.add(Card.fromIndex(i));
		java.util.Collections.shuffle(cards, rng);
		return Card.cardListToString(cards);
	}

	/**
	 * The world move that shows what all views may now see, or null: in an ouvert game the
	 * declarer's hand once card play starts, and all cards when the game is over. A table makes
	 * it (source 4) after each move and sends it to everyone as it is.
	 */
	public String getRevealMove() {
		SimpleState s = getCurrentState();
		boolean end = s.phase == 7 && !s.endRevealed;
		boolean ouvert = s.phase == 6 && s.decl.ouvert && !s.ouvertRevealed;
		if (!end && !ouvert) return null;
		ArrayList<Card> cards = new ArrayList<>();
		for (int p = 0; p < 3; p++) {
			ArrayList<Card> h = Hand.toCardList(s.getHand(p));
			if (!end && p != s.getDeclarer()) h.clear();
			for (int i = h.size(); i < s.numCards(p); i++) h.add(Card.newCard(-1, -1));
			cards.addAll(h);
		}
		cards.add(end ? s.getSkat0() : Card.newCard(-1, -1));
		cards.add(end ? s.getSkat1() : Card.newCard(-1, -1));
		return Card.cardListToString(cards);
	}

	/**
	 * Move i of this game as viewer sees it (viewer 0..2 a player, anything else an observer):
	 * the deal, the shown skat and the discarded cards hide what the viewer may not see.
	 */
	public String moveSeenBy(int viewer, int i) {
		Move m = moves.get(i);
		SimpleState s = states.get(i);
		if (owner != WORLD || viewer == WORLD) return m.action;
		if (s.getPhase() == 0) {
			String[] c = m.action.split("\\.");
			for (int k = 0; k < c.length; k++) {
				if (k >= 30 || k / 10 != viewer) c[k] = "??";
			}
			return String.join(".", c);
		}
		if (viewer == s.getDeclarer()) return m.action;
		if (s.getPhase() == 4 && m.source == WORLD) return "??.??";
		if (s.getPhase() == 5 && m.source == s.getDeclarer()) return m.action.substring(0, m.action.indexOf('.')) + ".??.??";
		return m.action;
	}

	// the moves the player to move may make now (for random play)
	public ArrayList<String> getLegalMoves() {
		ArrayList<String> cand = new ArrayList<>();
		SimpleState s = getCurrentState();
		int p = s.getToMove();
		switch (s.getPhase()) {
		case 1:
			int nb = SimpleState.nextLegalBid(s.getMaxBid());
			if (nb > 0) cand.add("" + nb);
			cand.add("p");
			break;
		case 2:
			cand.add("y");
			cand.add("p");
			break;
		case 3:
			cand.add("s");
			for (String t : new String[] { "D", "H", "S", "C", "G" }) {
				for (String h : new String[] { "H", "HS", "HZ", "O" }) cand.add(t + h);
			}
			cand.add("NH");
			cand.add("NOH");
			break;
		case 5:
			ArrayList<Card> pool = Hand.toCardList(s.getHand(p) | s.getSkatBits());
			for (String t : new String[] { "D", "H", "S", "C", "G", "N", "NO" }) {
				for (int i = 0; i < pool.size(); i++) {
					for (int j = i + 1; j < pool.size(); j++) cand.add(t + "." + pool.get(i) + "." + pool.get(j));
				}
			}
			break;
		case 6:
			for (Card c : Hand.toCardList(s.getHand(p))) cand.add(c.toString());
			break;
		default:
			break;
		}
		ArrayList<String> legal = new ArrayList<>();
		for (String m : cand) {
			if (s.copy().apply(p, m, owner == WORLD) == null) legal.add(m);
		}
		return legal;
	}
}
