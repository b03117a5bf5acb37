/*
 * Panel where a game is chosen and sent as a move string through the GameScreen. Three buttons for
 * schneider, schwarz and ouvert carry no listener; their checked state is read only when a game
 * button is pressed. The Grand, Null, Null Ouvert and four suit buttons each call sendGameDecl
 * with their own code. The three checked buttons share a ButtonGroup, and reset clears them. A
 * return button sets the screen's handSkatIndex back to 0 and asks for a redraw.
 */
package net.milerel.milerel;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

class HandPanel extends PanelBase {

    TextButton schneiderButton;
    TextButton schwarzButton;
    TextButton ouvertButton;
    TextButton nullButton;
    TextButton nullOuvertButton;
    TextButton grandButton;

    ImageButton clubsButton;
    ImageButton spadesButton;
    ImageButton heartsButton;
    ImageButton diamondsButton;
    ImageButton returnButton;

    ButtonGroup bg = new ButtonGroup();

    void showNullButton(boolean f) { nullButton.setVisible(f); }
    void showNullOuvertButton(boolean f) { nullOuvertButton.setVisible(f); }

    /**
     * Builds the move from the game code plus a suffix. "N" looks only at ouvert and gives NH or
     * NOH, and "NO" always gives NOH. Other codes take O for ouvert, else HZ for schwarz, else HS
     * for schneider, else H; for example, C with schneider checked sends CHS.
     */
    void sendGameDecl(String gameType) {
        String m;
        boolean s = schneiderButton.isChecked();
        boolean z = schwarzButton.isChecked();
        boolean o = ouvertButton.isChecked();
        if ("N".equals(gameType)) {
            if (o)
                m = "NOH";
            else
                m = "NH";
        } else if ("NO".equals(gameType)) {
            m = "NOH";
        } else if (o) {
            m = gameType + "O";
        } else if (z) {
            m = gameType + "HZ";
        } else if (s) {
            m = gameType + "HS";
        } else {
            m = gameType + "H";
        }
        gs.sendMove(m);
    }

    void reset() {
        schneiderButton.setChecked(false);
        schwarzButton.setChecked(false);
        ouvertButton.setChecked(false);
    }

    public HandPanel(String name, final GameScreen gs) {
        super(name, gs);

        // Position of the panel's root table, given as fractions passed to ftox and ftoy, with the
        // table anchored at its bottom-left corner.
        double XFRAC = 0.51;
        double YFRAC = 0.345;

        Table t = new Table();
        t.bottom().left();
        t.setPosition(gs.app.ftox(XFRAC), gs.app.ftoy(YFRAC));
        addActor(t);

        float bw = gs.app.ftox(0.07);

        float gap = 2*gs.app.PAD;

        Table t1, t2, t3;

        t1 = new Table();
        // These three buttons get no click listener; sendGameDecl reads their checked state when a
        // game is sent.
        schneiderButton = gs.app.newPaddedTextButton("Schneider", null, 0f, 0f, true);
        t1.add(schneiderButton).pad(gap);
        schwarzButton = gs.app.newPaddedTextButton("Schwarz", null, 0f, 0f, true);
        t1.add(schwarzButton).pad(gap);
        ouvertButton = gs.app.newPaddedTextButton("Ouvert", null, 0f, 0f, true);
        t1.add(ouvertButton).pad(gap);
        t.add(t1);
        t.row();

        t3 = new Table();
        grandButton = gs.app.newPaddedTextButton("Grand",
                new ClickListener() {
                    public void clicked(InputEvent e, float x, float y) {
                        sendGameDecl("G");
                    }
                }, 0f, 0f, false);
        t3.add(grandButton).pad(gap);
        nullButton = gs.app.newPaddedTextButton("Null",
                new ClickListener() {
                    public void clicked(InputEvent e, float x, float y) {
                        sendGameDecl("N");
                    }
                }, 0f, 0f, false);
        t3.add(nullButton).pad(gap);
        nullOuvertButton = gs.app.newPaddedTextButton("Null Ouvert",
                new ClickListener() {
                    public void clicked(InputEvent e, float x, float y) {
                        sendGameDecl("NO");
                    }
                }, 0f, 0f, false);
        t3.add(nullOuvertButton).pad(gap);
        t.add(t3);
        t.row();

        t2 = new Table();
        clubsButton = gs.app.newPaddedImageButton(gs.app.getDeckSuit(3),
                new ClickListener() {
                    public void clicked(InputEvent e, float x, float y) {
                        sendGameDecl("C");
                    }
                }, 0f, bw, false);
        t2.add(clubsButton).pad(gap);
        spadesButton = gs.app.newPaddedImageButton(gs.app.getDeckSuit(2),
                new ClickListener() {
                    public void clicked(InputEvent e, float x, float y) {
                        sendGameDecl("S");
                    }
                }, 0f, bw, false);
        t2.add(spadesButton).pad(gap);
        heartsButton = gs.app.newPaddedImageButton(gs.app.getDeckSuit(1),
                new ClickListener() {
                    public void clicked(InputEvent e, float x, float y) {
                        sendGameDecl("H");
                    }
                }, 0f, bw, false);
        t2.add(heartsButton).pad(gap);
        diamondsButton = gs.app.newPaddedImageButton(gs.app.getDeckSuit(0),
                new ClickListener() {
                    public void clicked(InputEvent e, float x, float y) {
                        sendGameDecl("D");
                    }
                }, 0f, bw, false);
        t2.add(diamondsButton).pad(gap);
        Texture returnTex = new Texture("images/icons/ic_arrow_back_black_48dp.png");
        returnButton = gs.app.newPaddedImageButton(returnTex,
                new ClickListener() {
                    public void clicked(InputEvent e, float x, float y) {
                        // Sets the screen's handSkatIndex to 0 and requests a redraw instead of
                        // sending a move.
                        gs.handSkatIndex = 0;
                            gs.requestRendering();
                    }
                }, 0f, bw, false);
        // Extra left padding sets the return button apart from the suit buttons.
        t2.add(returnButton).padLeft(gap*4f).padRight(gap).padTop(gap).padBottom(gap);

        t.add(t2);

        // A minimum of 0 lets all three buttons be off. A maximum of 1 with uncheckLast makes
        // checking a second button uncheck the first. uncheckAll starts the group with none
        // checked.
        bg.add(schneiderButton,schwarzButton,ouvertButton);
        bg.setMinCheckCount(0);
        bg.setMaxCheckCount(1);
        bg.setUncheckLast(true);
        bg.uncheckAll();
    }
}
