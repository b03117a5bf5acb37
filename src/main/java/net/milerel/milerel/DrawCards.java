/*
 * Static helpers draw card hands and tricks with a libGDX Batch. Context carries the batch, the
 * app, the selected and marked card sets, the pick rectangles collected while drawing, and a
 * shuffled ordering of indices 0 to 31 used by the random sort mode. drawHand pads the hand with
 * face-down cards, sorts it, spreads the cards with overlap, shifts selected cards, draws marker
 * squares and records pick info; it draws each card through drawCard. drawCard begins and ends the
 * batch itself, so callers must not already have it begun, and drawTrick places up to three cards
 * in fixed slots rotated by the leading player.
 */
package net.milerel.milerel;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

import net.milerel.common.Card;
import net.milerel.common.CardComparer;
import net.milerel.common.Hand;

public class DrawCards {

    //=================================================================
    // TYPES
    //=================================================================

    public static class Context {
        public Batch batch;
        public MileRel app;
        /**
         * TreeSets order their elements, so Card has to be comparable for these sets to work.
         */
        public Set<Card> selectedCards = new TreeSet<>();
        public Set<Card> markedCards = new TreeSet<>();
        /**
         * Appended to on every drawHand call with cardsActive and emptied only by clearSelections.
         */
        public ArrayList<PickInfo> pickInfo = new ArrayList<PickInfo>();
        public ArrayList<Integer> randomRanks = new ArrayList<>();

        public Context(Batch batch, MileRel app) {
            this.batch = batch;
            this.app = app;
            // Starts as the ordering 0 to 31, then is shuffled so each card index gets a random
            // rank.
            for (int i = 0; i < 32; i++) randomRanks.add(i);
            shuffle();
        }

        /**
         * Copies the contents into the new collections, so later changes to either context's sets
         * or lists do not affect the other; the Card and PickInfo objects themselves are shared.
         */
        public Context(final Context ctx) {
            batch = ctx.batch;
            app = ctx.app;
            for (Card c : ctx.selectedCards) selectedCards.add(c);
            for (Card c : ctx.markedCards) markedCards.add(c);
            for (PickInfo pi : ctx.pickInfo) pickInfo.add(pi);
            for (Integer r : ctx.randomRanks) randomRanks.add(r);
        }

        public void clearSelections() {
            selectedCards.clear();
            markedCards.clear();
            pickInfo.clear();
        }

        public void shuffle() {
            Collections.shuffle(randomRanks);
        }
    }

    //=================================================================
    // METHODS
    //=================================================================

    public static void drawHand(
            int hand,
            final int numCards,
            double x, double y, double w, double h,
            boolean cardsActive,
            String alignMode,
            int sortMode,
            String moveMode,
            final Context ctx,
            ShapeRenderer sr
    ){
        // Decodes the hand value into a card list; numCards below pads it with unknown cards so
        // hidden hands still show backs.
        ArrayList<Card> cards = Hand.toCardList(hand);

        // Create a list of unknown cards to fill up so that the hand has
        // the passed number of cards

        for (int i = cards.size(); i < numCards; i++) cards.add(Card.newCard(-1, -1));

        // If this hand has more cards than passed, set maxNumCards to its size

        final int maxNumCards = Math.max(numCards, cards.size());

        // Sort the card array
        if (sortMode == -1) {
            // A sortMode of -1 means random order from ctx.randomRanks; reshuffling the context
            // changes the order.
            Collections.sort(cards, new CardRandomComparer(ctx.randomRanks));
        } else {
            Collections.sort(cards, new CardComparer(sortMode, ctx.app.getDeckIsTwoColor()));
        }

        // Compute card size

        double ch = h;
        // Card height is the full row height h, and width follows the deck's height/width ratio.
        double cw = (ch / ctx.app.getDeckHWRatio());

        double dx = cw;
        double handWidth = 0.0;

        // Up to ten cards use a step of (w - cw) / 9, so a ten-card hand spans exactly w; for
        // example w 900 and cw 90 give a step of 90 and a width of 9 times 90 plus 90, which is
        // 900. Larger hands use (w - cw) / 11, so exactly twelve cards span w.
        if (cards.size() <= 10) {
            dx = (w - cw) / 9.0;
            handWidth = dx * (cards.size() - 1) + cw;
        } else {
            dx = (w - cw) / 11.0;
            handWidth = dx * (cards.size() - 1) + cw;
        }

        // Compute position according to alignment attribute

        double posX = x + cw * 0.5;
        // posX is the first card's centre. With w 900 and a four-card hand 360 wide, centring adds
        // 270; right alignment adds 540.
        if (alignMode.equals("center")) {
            posX += (w - handWidth) / 2;
        } else if (alignMode.equals("right")) {
            posX += w - handWidth;
        }

        // Compute position of cards according to label size and label alignment

        double posY = y + ch * 0.5;

        double dy = ch * 0.05;
        double moveDY = 0;
        double dyFac = 0.2;
        // Selected cards move 20% of the card height down or up; any other moveMode leaves them in
        // place.
        if ("down".equals(moveMode)) moveDY -= ch * dyFac;
        else if ("up".equals(moveMode)) moveDY += ch * dyFac;

        // Draw cards

        for (Card card : cards) {
            double updown = 0.0;
            if (ctx.selectedCards.contains(card)) {
                // For a selected card updown becomes 1 and is then replaced by moveDY; unselected
                // cards keep 0.
                updown = (1.0 - updown);
            }
            if (updown > 0.0) updown = moveDY;
            drawCard(card, posX, posY + updown, cw, ch, ctx);

            if (cardsActive) {
                // Pick info records the card's centre after the selection shift, matching where it
                // was drawn.
                ctx.pickInfo.add(new PickInfo(card, posX, posY + updown, cw, ch));
            }
            if (ctx.markedCards.contains(card)) {
                // The marker is a black square with a side of a tenth of the card width, centred
                // horizontally and flush with the card's top edge; the ShapeRenderer uses the
                // batch's matrices so it lines up with the cards.
                sr.setProjectionMatrix(ctx.batch.getProjectionMatrix());
                sr.setTransformMatrix(ctx.batch.getTransformMatrix());
                sr.setColor(Color.BLACK);
                sr.begin(ShapeRenderer.ShapeType.Filled);
                double rw = cw / 10;
                sr.rect(
                        (float) (posX - rw / 2),
                        (float) (posY + ch / 2 + updown - rw),
                        (float) rw,
                        (float) rw
                );
                sr.end();
            }
            // Cards are drawn left to right, each later one overlapping the previous one.
            posX += dx;

        }


    }

    public static void drawCard(
            Card card,
            double x, double y, double w, double h,
            final Context ctx
    ) {
        // Begin and end happen for every card, so the batch must not be active when this is
        // called.
        ctx.batch.begin();
        if (card.isKnown()) {
            // x and y are the card's centre; half the width and height are subtracted to get the
            // lower-left corner the batch draws from.
            ctx.batch.draw(
                    ctx.app.getDeckCard(card.getSuit(), card.getRank()),
                    (float) (x - w * 0.5),
                    (float) (y - h * 0.5),
                    (float) w,
                    (float) h
            );
        } else {
            ctx.batch.draw(
                    ctx.app.getDeckBack(),
                    (float) (x - w * 0.5),
                    (float) (y - h * 0.5),
                    (float) w,
                    (float) h
            );
        }
        ctx.batch.end();
    }

    /**
     * Card i goes to slot (leader + i) % 3: slot 0 in the centre, slot 1 to the left and raised by
     * dy, slot 2 to the right and raised by half of dy. With leader 2 the three cards fill slots
     * 2, 0 and 1.
     */
    public static void drawTrick(
            ArrayList<Card> trick,
            int leader,
            double x, double y, double w, double h,
            double dxf, double dyf,
            final DrawCards.Context ctx
    ) {
        double dx = w * dxf;
        double dy = h * dyf;
        int tn = trick.size();

        double[] tx = {0, -dx, dx};
        double[] ty = {0, dy, dy * 0.5};

        // Shifting down by half of dy gives slot offsets of -dy/2, +dy/2 and 0, so the three slots
        // are centred vertically on y.
        y -= dy * 0.5;

        for (int i = 0; i < tn; i++) {
            int index = (leader + i) % 3;
            drawCard(trick.get(i), x + tx[index], y + ty[index], w, h, ctx);
        }
    }
}
