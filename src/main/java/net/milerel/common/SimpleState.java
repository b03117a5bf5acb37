/*
 * Holds the rules of one Skat game as a state machine. apply() checks a move against the current
 * phase and whose turn it is, then either changes this state in place or returns an error text.
 * Bidding, skat or hand, discarding and declaring, card play, early ends and reveals each have
 * their own method, and gameResult() scores the final state. A view that cannot see a card reads
 * it as "??" and accepts it if it clashes with no card the view already places; the world view
 * refuses such cards. SimpleGame applies each move to a copy(), so a move that fails leaves its
 * stored state untouched.
 */
package net.milerel.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * One state of a Skat game as one viewer knows it. Phases: 0 deal (world), 1 bid, 2 answer,
 * 3 skat or hand, 4 skat shown (world), 5 discard and declare, 6 card play, 7 over.
 * Hands are card masks of the cards this view knows; numCards counts all of them.
 */
public class SimpleState implements Serializable {

	private static final int[] legalBids;
	static {
		// Marks each reachable game value: the suit base values times 2..18 (up to 12 * 18 = 216),
		// Grand 24 times 2..11 (up to 264, hence 265 slots) and the four Null values. A value such
		// as 36 (9 * 4 and 12 * 3) is marked once.
		boolean[] ok = new boolean[265];
		for (int b = 0; b < 4; b++) {
			for (int k = 2; k <= 18; k++) ok[GameDeclaration.baseValues[b] * k] = true;
		}
		for (int k = 2; k <= 11; k++) ok[24 * k] = true;
		ok[23] = ok[35] = ok[46] = ok[59] = true;
		// Both passes scan upward from 18, so legalBids comes out sorted and the binarySearch in
		// isLegalBid works.
		int n = 0;
		for (int v = 18; v < ok.length; v++) if (ok[v]) n++;
		legalBids = new int[n];
		n = 0;
		for (int v = 18; v < ok.length; v++) if (ok[v]) legalBids[n++] = v;
	}

	int phase = 0;
	/**
	 * 4 while the world must move (the deal, showing the skat), 0..2 a player, -1 once the game is
	 * over.
	 */
	int toMove = SimpleGame.WORLD;
	// bidding: stage 0 middlehand asks forehand, 1 rearhand asks the winner, 2 forehand alone
	int stage = 0;
	/**
	 * Middlehand bids to forehand first; answerer becomes -1 whenever nobody is asked.
	 */
	int bidder = 1;
	int answerer = 0;
	int maxBid = 0;
	/**
	 * The highest value each seat bid or held.
	 */
	int[] maxBids = new int[3];
	/**
	 * Set only when forehand also passes in stage 2, so nobody plays.
	 */
	boolean passed = false;

	int declarer = -1;
	GameDeclaration decl = new GameDeclaration();

	/**
	 * Masks of the cards this view knows in each hand, while numCards counts all of them, so in a
	 * player's view hands[p] can have fewer bits than numCards[p].
	 */
	int[] hands = new int[3];
	int[] numCards = new int[3];
	Card skat0 = Card.newCard(-1, -1);
	Card skat1 = Card.newCard(-1, -1);
	/**
	 * Masks of the cards each seat has played; knownMask() counts them as placed.
	 */
	int[] playedBy = new int[3];
	ArrayList<Card> trick = new ArrayList<>();
	int tricksDone = 0;
	// index 0 defenders, 1 declarer: points and tricks taken
	int[] partyPoints = new int[2];
	int[] partyTricks = new int[2];
	// the party that got the cards not played (after SC or RE), -1 none
	int remainderTo = -1;
	// 1 declarer wins, -1 declarer loses, 0 the cards decide
	int forced = 0;
	int[] resigned = new int[3];
	int resignCount = 0;
	boolean ouvertRevealed = false;
	boolean endRevealed = false;
	int timeout = -1;
	int left = -1;

	SimpleState copy() {
		// Arrays and the declaration are cloned, so moves applied to the copy cannot change this
		// state; Card objects are shared, since their fields are final.
		SimpleState s = new SimpleState();
		s.phase = phase; s.toMove = toMove; s.stage = stage; s.bidder = bidder; s.answerer = answerer;
		s.maxBid = maxBid; s.maxBids = maxBids.clone(); s.passed = passed;
		s.declarer = declarer; s.decl = decl.copy();
		s.hands = hands.clone(); s.numCards = numCards.clone(); s.skat0 = skat0; s.skat1 = skat1;
		s.playedBy = playedBy.clone(); s.trick = new ArrayList<>(trick); s.tricksDone = tricksDone;
		s.partyPoints = partyPoints.clone(); s.partyTricks = partyTricks.clone();
		s.remainderTo = remainderTo; s.forced = forced;
		s.resigned = resigned.clone(); s.resignCount = resignCount;
		s.ouvertRevealed = ouvertRevealed; s.endRevealed = endRevealed;
		s.timeout = timeout; s.left = left;
		return s;
	}

	// - - - - - - - - - - - - - - - - bids - - - - - - - - - - - - - - - -

	// the smallest legal bid above b, 0 if there is none
	public static int nextLegalBid(int b) {
		// Linear scan of the sorted table: nextLegalBid(0) is 18, nextLegalBid(18) is 20,
		// nextLegalBid(22) is 23, nextLegalBid(264) is 0.
		for (int v : legalBids) if (v > b) return v;
		return 0;
	}

	// the largest legal bid below b, 0 if there is none
	public static int prevLegalBid(int b) {
		// prevLegalBid(18) is 0, since 18 is the smallest entry.
		for (int i = legalBids.length - 1; i >= 0; i--) if (legalBids[i] < b) return legalBids[i];
		return 0;
	}

	public static boolean isLegalBid(int b) {
		return Arrays.binarySearch(legalBids, b) >= 0;
	}

	// - - - - - - - - - - - - - - - - getters - - - - - - - - - - - - - - - -

	public int getPhase() { return phase; }
	public int getToMove() { return toMove; }
	public int getMaxBid() { return maxBid; }
	public int getMaxBid(int p) { return maxBids[p]; }
	// the player asked by the current bidder, -1 outside bidding or when nobody is asked
	public int getAsked() { return (phase == 1 || phase == 2) ? answerer : -1; }
	public int getDeclarer() { return declarer; }
	public GameDeclaration getGameDeclaration() { return decl; }
	public Card getSkat0() { return skat0; }
	public Card getSkat1() { return skat1; }
	public int getSkatBits() { return Hand.set(Hand.set(0, skat0), skat1); }
	public ArrayList<Card> getTrick() { return new ArrayList<>(trick); }
	public int getHand(int p) { return hands[p]; }
	public int numCards(int p) { return numCards[p]; }
	// 1 for the declarer, 0 for a defender (and for everybody before there is a declarer)
	public int getParty(int p) { return (declarer >= 0 && p == declarer) ? 1 : 0; }
	// 0 not resigned, else the order of resigning: 1 first, 2 second
	public int getResigned(int p) { return resigned[p]; }
	public boolean isFinished() { return phase == 7; }

	public int getPartyPoints(int party) {
		int dp = declPoints();
		// With remainderTo 0 the defenders get whatever the declarer lacks of 120, so the cards
		// never played count for them.
		return party == 1 ? dp : (remainderTo == 0 ? 120 - dp : partyPoints[0]);
	}

	int knownMask() {
		// Every card this view can place: in a hand, in the skat or already played.
		return hands[0] | hands[1] | hands[2] | getSkatBits() | playedBy[0] | playedBy[1] | playedBy[2];
	}

	boolean handKnown(int p) {
		// True when every card of seat p is known, as in the world view; the held-card and
		// follow-suit checks are strict only then.
		return Misc.popCount(hands[p]) == numCards[p];
	}

	// - - - - - - - - - - - - - - - - moves - - - - - - - - - - - - - - - -

	static Card[] parseCards(String s) {
		// The limit -1 keeps empty pieces, so "CJ." splits into two parts and fails on the empty
		// one instead of passing as a single card.
		String[] parts = s.split("\\.", -1);
		Card[] cards = new Card[parts.length];
		for (int i = 0; i < parts.length; i++) {
			cards[i] = Card.fromString(parts[i]);
			if (cards[i] == null) return null;
		}
		return cards;
	}

	/**
	 * Applies a move to this state; returns null or an error text. world: this view knows all
	 * cards, so hidden cards are refused.
	 */
	String apply(int source, String a, boolean world) {
		if (a == null) return "no move";
		// World moves outside the deal and skat phases are either TI/LE, which end a running game,
		// or a reveal, which is accepted even after the game is over.
		if (source == SimpleGame.WORLD && phase != 0 && phase != 4) {
			if ((a.startsWith("TI.") || a.startsWith("LE.")) && phase < 7) {
				// Only the four-character form takes effect: "TI.1" gives seat 1, while "TI.12"
				// gives -1 and an error.
				int p = a.length() == 4 ? a.charAt(3) - '0' : -1;
				if (p < 0 || p > 2) return "bad player in " + a;
				if (a.startsWith("TI.")) timeout = p; else left = p;
				phase = 7;
				toMove = -1;
				return null;
			}
			if (a.indexOf('.') >= 0) return reveal(a);
		}
		// Showing and resigning are checked before the turn test, so they can come from any seat
		// at any point of card play.
		if (phase == 6 && (a.equals("SC") || a.equals("RE"))) return shortcut(source, a);
		if (source != toMove) return "not your turn";
		switch (phase) {
		case 0: return deal(a, world);
		case 1: return bid(a);
		case 2: return answer(a);
		case 3: return skatOrHand(a);
		case 4: return skatShown(a, world);
		case 5: return declare(a);
		case 6: return play(source, a);
		default: return "game over";
		}
	}

	private String deal(String a, boolean world) {
		Card[] c = parseCards(a);
		if (c == null || c.length != 32) return "deal needs 32 cards";
		int seen = 0;
		// The world view must see all 32 cards; other views skip "??" and check only that no known
		// card appears twice.
		for (Card card : c) {
			if (!card.isKnown()) {
				if (world) return "unknown card in deal";
				continue;
			}
			if (Hand.has(seen, card)) return "card dealt twice: " + card;
			seen = Hand.set(seen, card);
		}
		for (int p = 0; p < 3; p++) {
			// Cards 0..9 go to seat 0, 10..19 to seat 1 and 20..29 to seat 2; Hand.set ignores
			// "??", yet each numCards is still 10.
			for (int i = 0; i < 10; i++) hands[p] = Hand.set(hands[p], c[p * 10 + i]);
			numCards[p] = 10;
		}
		skat0 = c[30];
		skat1 = c[31];
		// Bidding opens with middlehand (seat 1) bidding to forehand (seat 0).
		phase = 1;
		stage = 0;
		bidder = 1;
		answerer = 0;
		toMove = 1;
		return null;
	}

	private void bidderOut() {
		if (stage == 0) {
			// the answerer, who held, is asked by rearhand
			stage = 1;
			bidder = 2;
			phase = 1;
			toMove = 2;
		} else if (stage == 1) {
			// Nothing was bid before middlehand and rearhand dropped out, so forehand gets stage 2
			// alone.
			if (maxBid == 0) {
				// nobody bid: forehand may still play
				stage = 2;
				bidder = 0;
				answerer = -1;
				phase = 1;
				toMove = 0;
			} else {
				// Rearhand dropped out after a bid, so the player who held it, the answerer,
				// declares.
				startGame(answerer);
			}
		} else {
			passed = true;
			phase = 7;
			toMove = -1;
		}
	}

	private void startGame(int d) {
		declarer = d;
		phase = 3;
		toMove = d;
		answerer = -1;
	}

	private String bid(String a) {
		if (a.equals("p")) {
			bidderOut();
			return null;
		}
		int b;
		try {
			b = Integer.parseInt(a);
		} catch (NumberFormatException e) {
			return "not a bid: " + a;
		}
		// With maxBid 20, "21" fails as not legal and "20" as not above the bid; "22" passes the
		// turn to the answerer, or in stage 2 starts forehand's game at once.
		if (!isLegalBid(b)) return "not a legal bid: " + a;
		if (b <= maxBid) return "bid must be above " + maxBid;
		maxBid = b;
		maxBids[bidder] = b;
		if (stage == 2) {
			startGame(bidder);
		} else {
			phase = 2;
			toMove = answerer;
		}
		return null;
	}

	private String answer(String a) {
		if (a.equals("y")) {
			// Holding records the bid for the answerer too; the bidder must then raise or pass.
			maxBids[answerer] = maxBid;
			phase = 1;
			toMove = bidder;
			return null;
		}
		if (!a.equals("p")) return "answer y or p";
		// In stage 0 a passing answerer hands its place to the bidder. For example, middlehand
		// bids 18 and forehand passes, so rearhand then bids to seat 1. In stage 1 the bidder wins
		// outright.
		if (stage == 0) {
			answerer = bidder;
			bidderOut();
		} else {
			startGame(bidder);
		}
		return null;
	}

	static int typeOf(String t) {
		int i = "DHSCG".indexOf(t);
		// Single letters D, H, S, C and G give 0..4, "N" and "NO" give Null (5), and anything else
		// gives -1.
		if (t.length() == 1 && i >= 0) return i;
		if (t.equals("N") || t.equals("NO")) return 5;
		return -1;
	}

	private String skatOrHand(String a) {
		if (a.equals("s")) {
			phase = 4;
			toMove = SimpleGame.WORLD;
			return null;
		}
		GameDeclaration d = new GameDeclaration();
		d.hand = true;
		// Hand games are "NH" or "NOH" for Null; otherwise a suit letter or G followed by H, HS
		// (schneider announced), HZ (schwarz as well) or O (ouvert, which announces both).
		if (a.equals("NH") || a.equals("NOH")) {
			d.type = 5;
			d.ouvert = a.equals("NOH");
		} else if (a.length() >= 2 && "DHSCG".indexOf(a.charAt(0)) >= 0) {
			d.type = "DHSCG".indexOf(a.charAt(0));
			String rest = a.substring(1);
			if (rest.equals("O")) {
				d.ouvert = d.schneiderAnnounced = d.schwarzAnnounced = true;
			} else if (rest.equals("HS")) {
				d.schneiderAnnounced = true;
			} else if (rest.equals("HZ")) {
				d.schneiderAnnounced = d.schwarzAnnounced = true;
			} else if (!rest.equals("H")) {
				return "unknown hand game: " + a;
			}
		} else {
			return "skat or hand game expected: " + a;
		}
		decl = d;
		startPlay();
		return null;
	}

	private void startPlay() {
		phase = 6;
		// Forehand, seat 0, leads the first trick.
		toMove = 0;
	}

	private String skatShown(String a, boolean world) {
		Card[] c = parseCards(a);
		if (c == null || c.length != 2) return "skat needs 2 cards";
		// A shown card must be in the skat this view already holds, or, where that skat card was
		// unknown, must not be placed anywhere else.
		int had = getSkatBits();
		for (int i = 0; i < 2; i++) {
			Card old = i == 0 ? skat0 : skat1;
			if (!c[i].isKnown()) {
				if (world) return "unknown skat card";
				continue;
			}
			if (old.isKnown() ? !Hand.has(had, c[i]) : Hand.has(knownMask(), c[i])) return "not the skat: " + a;
		}
		if (c[0].equals(c[1]) && c[0].isKnown()) return "not the skat: " + a;
		// The shown cards replace the skat only when this view knew neither card; the declarer
		// then moves in phase 5.
		if (!skat0.isKnown() && !skat1.isKnown()) {
			skat0 = c[0];
			skat1 = c[1];
		}
		phase = 5;
		toMove = declarer;
		return null;
	}

	private String declare(String a) {
		int dot = a.indexOf('.');
		if (dot < 0) return "declaration needs the two discarded cards";
		String t = a.substring(0, dot);
		int type = typeOf(t);
		if (type < 0) return "unknown game: " + t;
		Card[] c = parseCards(a.substring(dot + 1));
		if (c == null || c.length != 2) return "two cards to discard";
		int pool = hands[declarer] | getSkatBits();
		// poolKnown means all twelve cards of hand plus skat are known, and then "??" discards are
		// refused.
		boolean poolKnown = Misc.popCount(pool) == numCards[declarer] + 2;
		for (Card card : c) {
			if (!card.isKnown()) {
				if (poolKnown) return "unknown discard";
			} else if (!Hand.has(pool, card) && (poolKnown || Hand.has(knownMask(), card))) {
				return "card not held: " + card;
			}
		}
		if (c[0].isKnown() && c[0].equals(c[1])) return "card discarded twice";
		// numCards stays 10, since two skat cards came in and two went out; the discards become
		// the new skat, which declPoints() counts for the declarer.
		hands[declarer] = Hand.clear(Hand.clear(pool, c[0]), c[1]);
		skat0 = c[0];
		skat1 = c[1];
		// A fresh declaration, so hand and the announcements are false; only "NO" sets ouvert.
		decl = new GameDeclaration();
		decl.type = type;
		decl.ouvert = t.equals("NO");
		startPlay();
		return null;
	}

	// higher wins; -1 for a card that neither follows nor trumps
	static int cardValue(Card c, Card lead, int type) {
		// Trumps score above 100 and jacks above all other trumps, ordered by suit with the club
		// jack at 123. In Grand, a lead of SA scores 6 and a DJ played to it scores 120, so the
		// jack takes the trick.
		int tm = Hand.trumpMask(type);
		boolean trump = Hand.has(tm, c);
		if (trump) {
			return 100 + (c.isJack() ? 20 + c.getSuit() : Card.suitRanks[c.getRank()]);
		}
		// A card off the led suit, or any non-trump played to a trump lead, can never take the
		// trick.
		if (Hand.has(tm, lead) || lead.getSuit() != c.getSuit()) return -1;
		return type == 5 ? Card.nullRanks[c.getRank()] : Card.suitRanks[c.getRank()];
	}

	private String play(int p, String a) {
		Card c = Card.fromString(a);
		if (c == null || !c.isKnown()) return "not a card: " + a;
		// A card missing from p's known cards is accepted only while p's hand is partly unknown
		// and the card is not placed elsewhere.
		if (!Hand.has(hands[p], c)) {
			if (handKnown(p) || Hand.has(knownMask(), c) || trick.contains(c)) return "card not held: " + a;
		}
		if (numCards[p] == 0) return "no cards left";
		// Follow suit is checked only when p's whole hand is known; outside Null, sameSuit counts
		// jacks as trumps, so a jack does not follow its printed suit.
		if (!trick.isEmpty() && handKnown(p)) {
			int same = Hand.sameSuit(hands[p], trick.get(0), decl.type);
			if (same != 0 && !Hand.has(same, c)) return "must follow suit";
		}
		hands[p] = Hand.clear(hands[p], c);
		numCards[p]--;
		playedBy[p] = Hand.set(playedBy[p], c);
		trick.add(c);
		toMove = (p + 1) % 3;
		if (trick.size() == 3) {
			// The three cards came from consecutive seats ending with p, so (p + 1) % 3 led. With
			// p = 0, seat 1 led, and best 2 gives winner (1 + 2) % 3 = 0.
			int leader = (p + 1) % 3;
			int best = 0;
			for (int i = 1; i < 3; i++) {
				if (cardValue(trick.get(i), trick.get(0), decl.type) > cardValue(trick.get(best), trick.get(0), decl.type))
					best = i;
			}
			int winner = (leader + best) % 3;
			int party = getParty(winner);
			for (Card tc : trick) partyPoints[party] += tc.getPoints();
			partyTricks[party]++;
			tricksDone++;
			trick.clear();
			toMove = winner;
			// A Null game also ends as soon as the declarer takes a trick.
			if (tricksDone == 10 || (decl.type == 5 && winner == declarer)) {
				phase = 7;
				toMove = -1;
			}
		}
		return null;
	}

	private String shortcut(int p, String a) {
		if (p < 0 || p > 2) return "not a player";
		if (a.equals("SC")) {
			if (p != declarer) return "only the declarer can show";
			// In Null, showing means the declarer takes no more tricks, so the rest goes to the
			// defenders and the win is forced; in other games the declarer gets the rest and the
			// points decide.
			if (decl.type == 5) {
				remainderTo = 0;
				forced = 1;
			} else {
				remainderTo = 1;
			}
		} else {
			// resigning again changes nothing
			if (resigned[p] != 0) return null;
			resigned[p] = ++resignCount;
			if (p == declarer) {
				remainderTo = 0;
				forced = -1;
			} else {
				// The seats add up to 3, so this is the other defender (declarer 1 and p 0 give
				// 2); both defenders must resign before the game ends.
				int other = 3 - p - declarer;
				if (resigned[other] == 0) return null;
				remainderTo = 1;
				forced = 1;
			}
		}
		phase = 7;
		toMove = -1;
		return null;
	}

	// world move: current hands 0, 1, 2 and the skat, "??" where hidden
	private String reveal(String a) {
		Card[] c = parseCards(a);
		// The move must list exactly the current cards of seats 0, 1 and 2 in order, then the two
		// skat cards.
		if (c == null || c.length != numCards[0] + numCards[1] + numCards[2] + 2) return "unknown move: " + a;
		int k = 0;
		int[] add = new int[3];
		for (int p = 0; p < 3; p++) {
			for (int i = 0; i < numCards[p]; i++, k++) {
				Card card = c[k];
				if (!card.isKnown() || Hand.has(hands[p], card)) continue;
				// A new card is refused if the seat's hand was already complete, or if the card is
				// placed elsewhere, by earlier cards of this same move or in the open trick.
				if (handKnown(p) || Hand.has(knownMask() | add[0] | add[1] | add[2], card) || trick.contains(card))
					return "card not there: " + card;
				add[p] = Hand.set(add[p], card);
			}
		}
		// Hands change only after every card has been checked, so a failed reveal leaves them as
		// they were.
		for (int p = 0; p < 3; p++) hands[p] |= add[p];
		// A skat slot is filled only where this view lacked it and the card is not placed
		// elsewhere, now counting the hands just merged.
		if (c[k].isKnown() && !skat0.isKnown() && !Hand.has(knownMask(), c[k])) skat0 = c[k];
		if (c[k + 1].isKnown() && !skat1.isKnown() && !Hand.has(knownMask(), c[k + 1])) skat1 = c[k + 1];
		// These flags stop getRevealMove from offering the same reveal again.
		if (phase == 6) ouvertRevealed = true;
		if (phase == 7) endRevealed = true;
		return null;
	}

	// - - - - - - - - - - - - - - - - result - - - - - - - - - - - - - - - -

	private int declPoints() {
		// When the declarer got the rest, or all ten tricks are done, every point the defenders
		// did not take is the declarer's; otherwise it is the declarer's tricks plus the skat.
		if (remainderTo == 1 || tricksDone == 10) return 120 - partyPoints[0];
		return partyPoints[1] + Hand.points(getSkatBits());
	}

	int declTricks() {
		// Tricks never played count for the declarer only when it was given the remainder.
		return partyTricks[1] + (remainderTo == 1 ? 10 - tricksDone : 0);
	}

	// the declarer's twelve cards as far as this view knows them
	int declarerCards() {
		// A full view has 12 bits here: the 10 cards held or played, plus the two in the skat.
		return hands[declarer] | playedBy[declarer] | getSkatBits();
	}

	static int matadors(int cards, int type) {
		int[] order = new int[11];
		int n = 0;
		// Matador order: the club, spade, heart and diamond jacks, then for a suit game its A T K
		// Q 9 8 7; Grand stops after the four jacks.
		for (int s = 3; s >= 0; s--) order[n++] = s * 8 + Card.JACK;
		if (type < 4) {
			for (int r : new int[] { 7, 3, 6, 5, 2, 1, 0 }) order[n++] = type * 8 + r;
		}
		boolean with = (cards & (1 << order[0])) != 0;
		int m = 0;
		while (m < n && ((cards & (1 << order[m])) != 0) == with) m++;
		return with ? m : -m;
	}

	public void gameResult(GameResult gr) {
		// The result is unknown until the game is over; an incomplete view also marks it unknown
		// further down.
		gr.unknown = phase != 7;
		gr.passed = passed;
		gr.declarer = declarer;
		gr.timeout = timeout;
		gr.left = left;
		gr.resigned = resignCount > 0;
		gr.declValue = 0;
		// Passed games and games still without a declaration keep value 0.
		if (declarer < 0 || decl.type < 0) return;
		// A timeout or a player leaving decides the game against that seat, whatever the cards
		// say.
		boolean early = timeout >= 0 || left >= 0;
		int quitter = timeout >= 0 ? timeout : left;
		gr.declCardPoints = declPoints();
		gr.declTricks = declTricks();
		if (decl.type == 5) {
			int v = decl.nullValue();
			boolean won = early ? quitter != declarer : (forced != 0 ? forced > 0 : gr.declTricks == 0);
			// A Null value below the bid is an overbid and lost: Null (23) after a bid of 24
			// scores -46.
			if (v < maxBid) {
				gr.overbid = true;
				won = false;
			}
			gr.declValue = won ? v : -2 * v;
			return;
		}
		if (Misc.popCount(declarerCards()) != 12) gr.unknown = true;
		gr.matadors = matadors(declarerCards(), decl.type);
		int pts = gr.declCardPoints;
		if (!early) {
			// Schneider and schwarz count for either side, so a declarer with 30 points or fewer
			// is schneider too.
			gr.schneider = pts >= 90 || pts <= 30;
			gr.schwarz = gr.declTricks == 10 || gr.declTricks == 0;
		}
		boolean won;
		if (early) won = quitter != declarer;
		else if (forced != 0) won = forced > 0;
		else won = pts >= 61 && (!decl.schneiderAnnounced || pts >= 90) && (!decl.schwarzAnnounced || gr.declTricks == 10);
		// Levels are the matadors plus one for the game, then one each for hand, schneider,
		// announced schneider, schwarz, announced schwarz and ouvert. A Clubs hand game with 2
		// matadors and schneider reached is 12 * 5 = 60.
		int levels = Math.abs(gr.matadors) + 1;
		if (decl.hand) levels++;
		if (gr.schneider || decl.schneiderAnnounced) levels++;
		if (decl.schneiderAnnounced) levels++;
		if (gr.schwarz || decl.schwarzAnnounced) levels++;
		if (decl.schwarzAnnounced) levels++;
		if (decl.ouvert) levels++;
		int base = GameDeclaration.baseValues[decl.type];
		int v = base * levels;
		// An overbid loses at the smallest multiple of the base value not below the bid: a Grand
		// worth 48 after a bid of 50 becomes 24 * 3 = 72 and scores -144.
		if (v < maxBid) {
			gr.overbid = true;
			won = false;
			v = base * ((maxBid + base - 1) / base);
		}
		// A lost game counts double and negative.
		gr.declValue = won ? v : -2 * v;
	}
}
