/*
 * Shows Prev and Next buttons near the bottom-left corner of the game screen, each stepping the
 * game screen's drawn state back or forward through prevStateDraw and nextStateDraw.
 */
package net.milerel.milerel;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

class DebugPanel extends PanelBase {
    TextButton prevButton;
    TextButton nextButton;

    public DebugPanel(String name, final GameScreen gs) {
        super(name, gs);

        // Screen fractions for the panel's offset from the left and bottom edges.
        final double XFRAC = 0.02;
        final double YFRAC = 0.02;

        final MileRel app = gs.app;

        // ------------------------------
        // Table
        // ------------------------------

        final float bw = app.ftox(0.15);
        final Table t = new Table();
        {
            t.bottom().left();
            // With bottom-left alignment, the table's contents grow up and right from a point 2%
            // in from the left and bottom edges.
            t.setPosition(gs.app.ftox(XFRAC), gs.app.ftoy(YFRAC));
            addActor(t);
        }

        // ------------------------------
        // Prev Button
        // ------------------------------

        prevButton = gs.app.newPaddedTextButton(
                     "Prev",
                     new ClickListener(){
                       // Clicking asks the game screen to draw its previous state; Next below does
                       // the same for the following one.
                       public void clicked(InputEvent event, float x, float y){
                           gs.prevStateDraw();
                       }
                     },
                     bw, 0, false);
        // Both buttons get the same width bw, derived from a 0.15 fraction through ftox.
        t.add(prevButton).pad(2*gs.app.PAD);

        // ------------------------------
        // Next Button
        // ------------------------------

        nextButton = gs.app.newPaddedTextButton(
                     "Next",
                     new ClickListener(){
                       public void clicked(InputEvent event, float x, float y){
                           gs.nextStateDraw();
                       }
                     },
                     bw, 0, false);
        t.add(nextButton).pad(2*gs.app.PAD);
    }
}
