/*
 * Callbacks for showing game state: a player's hand as a card mask, the current and previous trick
 * with their leader, the two skat cards, and player names.
 */
package net.milerel.milerel;

import java.util.ArrayList;

import net.milerel.common.Card;

public interface GameStateDisplay {
    public void displayHand(int player, int cardMask, boolean isDeclarer);
    public void displayTrick(ArrayList<Card> trick, int leader);
    public void displayPrevTrick(ArrayList<Card> trick, int leader);
    public void displaySkat(Card card1, Card card2);
    public void displayPlayer(String name, int index);
}
