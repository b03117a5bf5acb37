package net.milerel.common;

import java.util.Comparator;

public class ImagePosComparer implements Comparator<ImagePos> {
    private int gameType;

    public ImagePosComparer(int gameType_) {
	gameType = gameType_;
    }

    // return negative number if img1 should be before img2, positive
    // number if after, and 0 if equal
    @Override
    public int compare(ImagePos img1, ImagePos img2) {
	// Images with a negative suit sort after all cards and compare equal among themselves.
	if (img1.suit < 0 && img2.suit < 0) {
	    return 0;
	} else if (img1.suit < 0) {
	    // put img1 after img2
	    return 1;
	} else if (img2.suit < 0) {
	    // put img1 before img2
	    return -1;
	} 
	int v1, v2;

	// Sorts in descending order. suit*10 lets the suit dominate, as long as the rank values stay
	// below 10.
	if (gameType == 5) {
	    // Null game
	    v1 = img1.suit*10 + Card.nullRanks[img1.rank];
	    v2 = img2.suit*10 + Card.nullRanks[img2.rank];	

	    return v2 - v1;
	} else {
	    // color game

	    v1 = img1.suit*10 + Card.suitRanks[img1.rank];
	    v2 = img2.suit*10 + Card.suitRanks[img2.rank];	

	    // rank 4 cards are sorted before all others
	    if (img1.rank == Card.JACK) {
		// 100 is more than any suit*10 plus the 50 bonus, so rank 4 always comes first.
		v1 += 100;
	    }
	    if (img2.rank == Card.JACK) {
		v2 += 100;
	    }

	    // cards of the game type's suit come next
	    if (gameType != 4) {
		if (img1.rank != Card.JACK && img1.suit == gameType) {
		    v1 += 50;
		}

		if (img2.rank != Card.JACK && img2.suit == gameType) {
		    v2 += 50;
		}
	    }
	    return v2 - v1;
	}
    }
}
