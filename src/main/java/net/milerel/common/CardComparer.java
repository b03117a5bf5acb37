package net.milerel.common;

import java.util.Comparator;

/**
 * Sorts a hand for display: jacks first (not in Null, mode 5), then the suit sortMode (0..3),
 * then the other suits, each from high to low; unknown cards last. twoColor alternates black
 * and red suits (clubs, hearts, spades, diamonds) for decks with two suit colours.
 */
public class CardComparer implements Comparator<Card> {
	private int sortMode;
	private boolean twoColor;

	public CardComparer(int sortMode, boolean twoColor) {
		this.sortMode = sortMode;
		this.twoColor = twoColor;
	}

	private int value(Card c) {
		int[] order = twoColor ? new int[] { 0, 2, 1, 3 } : new int[] { 0, 1, 2, 3 };
		int suitVal = order[c.getSuit()];
		if (c.getSuit() == sortMode) suitVal = 4;
		if (sortMode == 5) return suitVal * 10 + Card.nullRanks[c.getRank()];
		if (c.isJack()) return 100 + c.getSuit();
		return suitVal * 10 + Card.suitRanks[c.getRank()];
	}

	@Override
	public int compare(Card c1, Card c2) {
		if (!c1.isKnown() && !c2.isKnown()) return 0;
		if (!c1.isKnown()) return 1;
		if (!c2.isKnown()) return -1;
		return value(c2) - value(c1);
	}
}
