/*
 * Shows the game-declaration buttons: Grand, Null, Null Ouvert and the four suits, in a two-row
 * table placed at fixed screen fractions. Each button passes its code letters to sendGameDecl.
 * That method appends the currently selected cards and sends the move through the game screen. The
 * caller can hide or show the Null and Null Ouvert buttons.
 */
package net.milerel.milerel;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import net.milerel.common.Card;

import static net.milerel.milerel.MileRel.PAD;

class NoHandPanel extends PanelBase {
    TextButton grandButton, nullButton, nullOuvertButton;
    ImageButton clubsButton, spadesButton, heartsButton, diamondsButton, undoButton;

    /**
     * Appends "." and each selected card's text to the code, and sends the move only when that
     * card part is exactly 6 characters. For example, two cards whose toString gives two
     * characters each make a 6-character part; one such card makes 3, and nothing is sent.
     */
    void sendGameDecl(String gameType) {
        String sel = "";
        for (Card card: gs.drawCtx.selectedCards) {
            sel += "." + card.toString();
        }

        if (sel.length() == 6) {
            gs.sendMove(gameType + sel);
        }
    }

    public NoHandPanel(String name, final GameScreen gs) {
        super(name, gs);

        final double XFRAC = 0.61;
        final double YFRAC = 0.34;

        Table t = new Table();
        // Bottom-left alignment on a table with no size anchors the rows at the given point, so
        // they grow up and to the right from it.
        t.bottom().left();
        t.setPosition(gs.app.ftox(XFRAC), gs.app.ftoy(YFRAC));
        addActor(t);

        // Size handed to each suit image button; the text buttons size themselves.
        float bw = gs.app.ftox(0.07);
        float gap = 2 * PAD;

        grandButton = gs.app.newPaddedTextButton("Grand", new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                sendGameDecl("G");
            }
        }, 0, 0, false);
        t.add(grandButton).pad(gap);

        nullButton = gs.app.newPaddedTextButton("Null", new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                sendGameDecl("N");
            }
        }, 0, 0, false);
        t.add(nullButton).pad(gap);

        clubsButton = gs.app.newPaddedImageButton(gs.app.getDeckSuit(3), new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                sendGameDecl("C");
            }
        }, 0, bw, false);
        t.add(clubsButton).pad(gap);

        spadesButton = gs.app.newPaddedImageButton(gs.app.getDeckSuit(2), new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                sendGameDecl("S");
            }
        }, 0, bw, false);
        t.add(spadesButton).pad(gap);

        t.row();

        nullOuvertButton = gs.app.newPaddedTextButton("Null Ouvert", new ClickListener() {
            @Override
            public void clicked(InputEvent e, float x, float y) {
                sendGameDecl("NO");
            }
        }, 0, 0, false);
        // Spanning two columns puts Null Ouvert under Grand and Null, so hearts and diamonds line
        // up under clubs and spades.
        t.add(nullOuvertButton).pad(gap).colspan(2);

        heartsButton = gs.app.newPaddedImageButton(gs.app.getDeckSuit(1), new ClickListener() {
            @Override
            public void clicked(InputEvent e, float x, float y) {
                sendGameDecl("H");
            }
        }, 0, bw, false);
        t.add(heartsButton).pad(gap);

        diamondsButton = gs.app.newPaddedImageButton(gs.app.getDeckSuit(0), new ClickListener() {
            @Override
            public void clicked(InputEvent e, float x, float y) {
                sendGameDecl("D");
            }
        }, 0, bw, false);
        t.add(diamondsButton).pad(gap);
    }

    void showNullButton(boolean f) {
        nullButton.setVisible(f);
    }
    void showNullOuvertButton(boolean f) {
        nullOuvertButton.setVisible(f);
    }
}
