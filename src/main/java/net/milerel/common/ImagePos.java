package net.milerel.common;

/**
 * Suit and rank of a card image; a negative suit is no card.
 */
public class ImagePos {
	public int suit;
	public int rank;
}
