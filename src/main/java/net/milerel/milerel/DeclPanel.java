/*
 * Places Show and Throw buttons in a table anchored at 70% across and 40% up the game screen. Both
 * are created with a null listener, so any click handling has to be attached later through the
 * showButton and throwButton fields.
 */
package net.milerel.milerel;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

class DeclPanel extends PanelBase {
    TextButton showButton;
    TextButton throwButton;

    public DeclPanel(String name, GameScreen gs) {
        super(name, gs);

        final double XFRAC = 0.7;
        final double YFRAC = 0.4;

        // ------------------------------
        // Table
        // ------------------------------

        final Table t = new Table();
        {
            t.bottom().left();
            // Anchor point from the two fractions; bottom-left alignment makes the buttons extend
            // up and right from it.
            t.setPosition(gs.app.ftox(XFRAC), gs.app.ftoy(YFRAC));
            addActor(t);
        }

        // ------------------------------
        // Show Button
        // ------------------------------

        showButton = gs.app.newPaddedTextButton("Show", null, 0, 0, false);
        t.add(showButton).pad(2*gs.app.PAD);

        // ------------------------------
        // Throw Button
        // ------------------------------

        throwButton = gs.app.newPaddedTextButton("Throw", null, 0, 0, false);
        t.add(throwButton).pad(2*gs.app.PAD);
    }
}
