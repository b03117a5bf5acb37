/*
 * Loads and holds textures for five card decks: for each deck, 32 card faces (4 suits times 8
 * ranks), four suit symbols and one card back, read as GIF files from path plus "/hires/" or
 * "/lores/" plus the deck name. Static tables map deck names to indices and flag which decks are
 * two-colour, and both are indexed in the same order as decks. Instance getters index the loaded
 * arrays directly without range checks. Card and suit sizes are read from deck 0's images only, so
 * every deck is expected to share those dimensions.
 */
package net.milerel.milerel;

import com.badlogic.gdx.graphics.Texture;

public class CardImages {
    //=================================================================
    // STATIC
    //=================================================================

    static final String[] decks = {
            "G2",
            "G4",
            "E2",
            "E4",
            "GG",
    };

    /**
     * Parallel to decks: G2 and E2 are two-colour, the other three are not.
     */
    static final boolean twoColor[] = {
            true,
            false,
            true,
            false,
            false,
    };

    static final String[] suit_names = {
            "diamonds",
            "hearts",
            "spades",
            "clubs",
    };

    static final String back_name = "back";

    /**
     * Map a suit index and a rank index to the numbers used in face file names; suit index 0 with
     * rank index 0 loads "1_6.gif", and rank index 7 loads "..._0.gif".
     */
    static final int[] suits = {1, 2, 3, 0};
    static final int[] ranks = {6, 7, 8, 9, 10, 11, 12, 0};

    /**
     * Linear search by name; any unknown name, including null, gives -1.
     */
    public static int getDeckIndex(String deck) {
        for (int i = 0; i < decks.length; i++) {
            if (decks[i].equals(deck))
                return i;
        }
        return -1;
    }

    /**
     * A name not in decks yields -1 and the array access then throws
     * ArrayIndexOutOfBoundsException.
     */
    public static boolean isTwoColor(String deck) {
        int i = getDeckIndex(deck);
        return twoColor[i];
    }

    public static boolean isTwoColor(int deck) {
        return twoColor[deck];
    }


    //=================================================================
    // VARIABLES
    //=================================================================

    Texture[][][] card_imgs;
    Texture[][] suit_imgs;
    Texture[] back_imgs;

    //=================================================================
    // METHODS
    //=================================================================

    int getCardWidth() {
        return back_imgs[0].getWidth();
    }

    int getCardHeight() {
        return back_imgs[0].getHeight();
    }

    /**
     * The cast to double before dividing keeps the fraction; integer division would drop it.
     */
    double getCardHWRatio() {
        return (double) getCardHeight() / getCardWidth();
    }

    int getSuitWidth() {
        return suit_imgs[0][0].getWidth();
    }

    int getSuitHeight() {
        return suit_imgs[0][0].getHeight();
    }

    /**
     * Creates 5 times (32 + 4 + 1) = 185 textures, and every one gets linear filtering so cards
     * scale smoothly when drawn at sizes other than their pixel size.
     */
    CardImages(String path, boolean hiRes) {
        card_imgs = new Texture[decks.length][4][8];
        suit_imgs = new Texture[decks.length][4];
        back_imgs = new Texture[decks.length];
        for (int d = 0; d < decks.length; d++) {
            String p = path + ((hiRes) ? "/hires/" : "/lores/") +
                    decks[d] + "/";

            for (int s = 0; s < 4; s++) {
                for (int r = 0; r < 8; r++) {
                    Texture t = new Texture(p + suits[s] + "_" + ranks[r] + ".gif");
                    t.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

                    card_imgs[d][s][r] = t;
                }

                // Suit symbol files are named by suit_names, not by the numbers in suits.
                Texture t = new Texture(p + suit_names[s] + ".gif");
                t.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
                suit_imgs[d][s] = t;
            }

            Texture t = new Texture(p + back_name + ".gif");
            t.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            back_imgs[d] = t;
        }
    }

    Texture getCard(int deck, int suit, int rank) {
        return card_imgs[deck][suit][rank];
    }

    Texture getBack(int deck) {
        return back_imgs[deck];
    }

    Texture getSuit(int deck, int suit) {
        return suit_imgs[deck][suit];
    }
}
