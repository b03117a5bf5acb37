/*
 * Orders cards by a per-card random rank looked up by card index, placing unknown cards after all
 * known ones.
 */
package net.milerel.milerel;

import java.util.ArrayList;
import java.util.Comparator;

import net.milerel.common.Card;

class CardRandomComparer implements Comparator<Card> {
    ArrayList<Integer> randomRanks;

    public CardRandomComparer(ArrayList<Integer> randomRanks) {
        assert randomRanks.size() == 32;
        this.randomRanks = randomRanks;
    }

    public int compare(Card c1, Card c2) {
        // Two unknown cards compare as equal; known cards compare by their rank difference.
        if (!c1.isKnown() && !c2.isKnown()) return 0;
        else if (!c1.isKnown()) return 1;
        else if (!c2.isKnown()) return -1;
        else return randomRanks.get(c1.getIndex()) - randomRanks.get(c2.getIndex());
    }
}
