/*
 * Shows a question with Yes and Pass buttons. A click sends the move "y" or "p" through the game
 * screen's sendMove. setText replaces the question, whose initial text is "20?".
 */
package net.milerel.milerel;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

class AnswerPanel extends PanelBase {
    Label label;
    TextButton yesButton, passButton;

    public void setText(String text) {
        label.setText(text);
    }

    public AnswerPanel(String name, final GameScreen gs) {
        super(name, gs);
        // Fractions of screen width and height, converted by ftox and ftoy, that place the table's
        // position.
        double XFRAC = 0.65, YFRAC = 0.36;

        final float bw = MileRel.ftox(0.15);
        Table t = new Table();
        t.bottom().left();
        t.setPosition(MileRel.ftox(XFRAC), MileRel.ftoy(YFRAC));
        addActor(t);

        // The label spans both button columns of the row below.
        label = new Label("20?", gs.app.skin);
        t.add(label).colspan(2).center();
        t.row();

        yesButton = gs.app.newPaddedTextButton(gs.app.i18n("Yes"), new ClickListener() {
            public void clicked (InputEvent e, float x, float y) {
                gs.sendMove("y");
            }
        }, bw, 0, false);
        t.add(yesButton).pad(2f * MileRel.PAD);

        passButton = gs.app.newPaddedTextButton(gs.app.i18n("Pass"), new ClickListener() {
                    public void clicked(InputEvent e, float x, float y) {
                        gs.sendMove("p");
                    }
                }, bw, 0, false);
        t.add(passButton).pad(2f * MileRel.PAD);
    }
}
