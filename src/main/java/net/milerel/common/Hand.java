package net.milerel.common;

import java.util.ArrayList;

/**
 * A hand is an int mask: bit Card.getIndex() is set when the hand holds that card.
 */
public class Hand {

	public static ArrayList<Card> toCardList(int hand) {
		ArrayList<Card> list = new ArrayList<>();
		for (int i = 0; i < 32; i++) {
			if ((hand & (1 << i)) != 0) list.add(Card.fromIndex(i));
		}
		return list;
	}

	public static int set(int hand, Card card) {
		if (!card.isKnown()) return hand;
		return hand | (1 << card.getIndex());
	}

	public static int clear(int hand, Card card) {
		if (!card.isKnown()) return hand;
		return hand & ~(1 << card.getIndex());
	}

	public static boolean has(int hand, Card card) {
		return card.isKnown() && (hand & (1 << card.getIndex())) != 0;
	}

	// mask of all trumps for a game type (0..3 suit, 4 Grand, 5 Null has none)
	public static int trumpMask(int type) {
		if (type < 0 || type == 5) return 0;
		int m = 0;
		for (int s = 0; s < 4; s++) m |= 1 << (s * 8 + Card.JACK);
		if (type < 4) m |= 0xff << (type * 8);
		return m;
	}

	public static int numCardsTrump(int hand, int type) {
		return Misc.popCount(hand & trumpMask(type));
	}

	// cards of the hand with the card's effective suit: trumps, or the suit without trumps
	public static int sameSuit(int hand, Card card, int type) {
		int tm = trumpMask(type);
		if ((tm & (1 << card.getIndex())) != 0) return hand & tm;
		return hand & (0xff << (card.getSuit() * 8)) & ~tm;
	}

	public static int points(int hand) {
		int p = 0;
		for (Card c : toCardList(hand)) p += c.getPoints();
		return p;
	}
}
