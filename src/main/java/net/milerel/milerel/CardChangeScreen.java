/*
 * Builds a settings sub-screen that shows five rows of four sample cards, one row per deck style,
 * and lets the player pick a deck by tapping a row. Each row's listener sends a "deck <code>"
 * command through app.send and then returns to the settings screen, while the back arrow returns
 * without sending anything. Sample cards are sized from the loaded card textures so every row
 * keeps the deck's height-to-width proportions. The whole layout is built once in the constructor,
 * and myRender adds nothing per frame.
 */
package net.milerel.milerel;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

public class CardChangeScreen extends MyScreen {

    //=================================================================
    // CONSTANTS
    //=================================================================

    final double TEXT_WIDTH_FRAC = 0.9;
    final double INPUT_WIDTH_FRAC = 0.5;


    /**
     * Fraction passed to app.ftox to get the height of each sample card.
     */
    final double CARD_XFRAC = 0.16;

    //=================================================================
    // METHODS
    //=================================================================

    protected void myRender(float delta) {
    }

    /**
     * Appends one card texture to t; height h comes from CARD_XFRAC and width is h divided by the
     * deck's height/width ratio, so with a ratio of 1.5 and h of 120 the width is 80. The indices
     * go straight into CardImages' arrays, so deck must be 0 to 4, suit 0 to 3 and rank 0 to 7.
     */
    void addCard(int deck, int suit, int rank, Table t) {
        float h = app.ftox(CARD_XFRAC);
        float w = (float) (h / app.cardImages.getCardHWRatio());
        t.add(new Image(app.cardImages.getCard(deck, suit, rank))).width(w).height(h);
    }


    public CardChangeScreen(final MileRel app) {
        super(app);

        final Table table = new Table();

        // Cell outlines are drawn only when app.DEBUG is set; fillParent makes the root table
        // cover the whole stage.
        table.setDebug(app.DEBUG);
        table.setFillParent(true);

        // -----------------------
        // Top
        // -----------------------

        Table topTable = new Table();
        // Left-aligned so the back arrow sits at the start of the header row.
        topTable.left().pad(2 * app.PAD);

        // Exit

        Texture exitTex = new Texture("images/icons/ic_arrow_back_black_48dp.png");
        // The back arrow leaves the deck choice unchanged and only switches back to the settings
        // screen.
        topTable.add(app.newPaddedImageButton(exitTex, new ClickListener() {
            public void clicked(InputEvent e, float x, float y) {
                app.mySetScreen(app.settingsScreen);
            }
        }, 0, app.ftoy(0.1052631), false));

        // Label

        Label l = new Label("Select Card Deck", app.skin);
        l.setAlignment(Align.center);
        // The title cell expands to take all remaining header width, which centres the text
        // between the arrow and the right edge.
        topTable.add(l).center().expandX().fillX();

        table.add(topTable).fillX().expandX().colspan(2);
        table.row();

        // -----------------------
        // Deck Selections
        // -----------------------

        Table ct = new Table();
        ct.setDebug(app.DEBUG);

        // padX is only applied as padRight on left-column cells, so it is the gap between the two
        // columns of deck rows.
        final float padX = 4 * app.PAD;
        final float padY = 2 * app.PAD;

        // Each row shows the same four suit/rank index pairs from one deck, so the rows differ
        // only in card artwork.
        Table t1 = new Table();
        addCard(0, 3, 7, t1);
        addCard(0, 2, 6, t1);
        addCard(0, 1, 4, t1);
        addCard(0, 0, 3, t1);
        ct.add(t1).padRight(padX).padTop(padY).padBottom(padY);
        // The listener sits on the whole row table, so a tap on any of its four cards selects the
        // deck.
        t1.addListener(new ClickListener() {
            public void clicked(InputEvent e, float x, float y) {
                // The code sent for each row is the name at the same index in CardImages.decks:
                // deck 0 is G2, 1 is G4, 2 is E2, 3 is E4 and 4 is GG.
                app.send("deck G2");
                app.mySetScreen(app.settingsScreen);
            }
        });

        Table t2 = new Table();
        addCard(1, 3, 7, t2);
        addCard(1, 2, 6, t2);
        addCard(1, 1, 4, t2);
        addCard(1, 0, 3, t2);
        ct.add(t2).padTop(padY).padBottom(padY);
        t2.addListener(new ClickListener() {
            public void clicked(InputEvent e, float x, float y) {
                app.send("deck G4");
                app.mySetScreen(app.settingsScreen);
            }
        });
        // Two rows per grid line: t1 and t2 first, then t3 and t4, then t5 alone.
        ct.row();

        Table t3 = new Table();
        addCard(2, 3, 7, t3);
        addCard(2, 2, 6, t3);
        addCard(2, 1, 4, t3);
        addCard(2, 0, 3, t3);
        ct.add(t3).padRight(padX).padTop(padY).padBottom(padY);
        t3.addListener(new ClickListener() {
            public void clicked(InputEvent e, float x, float y) {
                app.send("deck E2");
                app.mySetScreen(app.settingsScreen);
            }
        });

        Table t4 = new Table();
        addCard(3, 3, 7, t4);
        addCard(3, 2, 6, t4);
        addCard(3, 1, 4, t4);
        addCard(3, 0, 3, t4);
        ct.add(t4).padTop(padY).padBottom(padY);
        t4.addListener(new ClickListener() {
            public void clicked(InputEvent e, float x, float y) {
                app.send("deck E4");
                app.mySetScreen(app.settingsScreen);
            }
        });
        ct.row();

        Table t5 = new Table();
        addCard(4, 3, 7, t5);
        addCard(4, 2, 6, t5);
        addCard(4, 1, 4, t5);
        addCard(4, 0, 3, t5);
        // Spanning both columns centres the fifth option under the pair above it.
        ct.add(t5).colspan(2).padTop(padY).padBottom(padY);
        t5.addListener(new ClickListener() {
            public void clicked(InputEvent e, float x, float y) {
                app.send("deck GG");
                app.mySetScreen(app.settingsScreen);
            }
        });
        // The deck grid takes all space below the header.
        table.add(ct).fill().expand();


        stage.addActor(table);
    }
}
