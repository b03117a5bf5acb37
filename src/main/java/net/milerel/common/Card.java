package net.milerel.common;

import java.io.Serializable;
import java.util.List;

/**
 * A card: suit 0..3 = diamonds, hearts, spades, clubs; rank 0..7 = 7 8 9 T J Q K A.
 * Suit and rank -1 is a card nobody in this view knows ("??").
 */
public class Card implements Serializable, Comparable<Card> {

	public static final String SUIT_CHARS = "DHSC";
	public static final String RANK_CHARS = "789TJQKA";

	// sort values within a suit (jacks are handled apart): 7 8 9 Q K T A
	public static final int[] suitRanks = { 0, 1, 2, 5, 7, 3, 4, 6 };
	// Null order 7 8 9 T J Q K A
	public static final int[] nullRanks = { 0, 1, 2, 3, 4, 5, 6, 7 };
	// card points by rank
	public static final int[] points = { 0, 0, 0, 10, 2, 3, 4, 11 };

	public static final int JACK = 4;

	private final int suit;
	private final int rank;

	private static final Card[] cards = new Card[32];
	static {
		for (int i = 0; i < 32; i++) cards[i] = new Card(i / 8, i % 8);
	}

	private Card(int suit, int rank) {
		this.suit = suit;
		this.rank = rank;
	}

	public static Card newCard(int suit, int rank) {
		if (suit < 0 || rank < 0) return new Card(-1, -1);
		return cards[suit * 8 + rank];
	}

	public static Card fromIndex(int index) {
		return cards[index];
	}

	// null for anything that is not a card or "??"
	public static Card fromString(String s) {
		if (s == null || s.length() != 2) return null;
		if (s.equals("??")) return newCard(-1, -1);
		int suit = SUIT_CHARS.indexOf(s.charAt(0));
		int rank = RANK_CHARS.indexOf(s.charAt(1));
		if (suit < 0 || rank < 0) return null;
		return cards[suit * 8 + rank];
	}

	public static String cardListToString(List<Card> list) {
		StringBuilder sb = new StringBuilder();
		for (Card c : list) {
			if (sb.length() > 0) sb.append('.');
			sb.append(c.toString());
		}
		return sb.toString();
	}

	public int getSuit() { return suit; }
	public int getRank() { return rank; }
	public boolean isKnown() { return suit >= 0; }
	public boolean isJack() { return rank == JACK; }
	public int getPoints() { return isKnown() ? points[rank] : 0; }

	// bit in a hand mask, -1 for an unknown card
	public int getIndex() {
		return isKnown() ? suit * 8 + rank : -1;
	}

	@Override
	public String toString() {
		if (!isKnown()) return "??";
		return "" + SUIT_CHARS.charAt(suit) + RANK_CHARS.charAt(rank);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Card && ((Card) o).getIndex() == getIndex();
	}

	@Override
	public int hashCode() {
		return getIndex();
	}

	@Override
	public int compareTo(Card c) {
		return getIndex() - c.getIndex();
	}
}
