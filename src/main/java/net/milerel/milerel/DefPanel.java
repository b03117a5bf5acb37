/*
 * Places a single Resign button at 70% across and 40% up the game screen, created with no listener
 * and kept in resignButton.
 */
package net.milerel.milerel;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

class DefPanel extends PanelBase {
    TextButton resignButton;

    public DefPanel(String name, GameScreen gs) {
        super(name, gs);

        final double XFRAC = 0.7;
        final double YFRAC = 0.4;

        // ------------------------------
        // Table
        // ------------------------------

        final Table t = new Table();
        {
            t.bottom().left();
            // Bottom-left alignment makes the button extend up and right from the anchor point.
            t.setPosition(gs.app.ftox(XFRAC), gs.app.ftoy(YFRAC));
            addActor(t);
        }

        // ------------------------------
        // Resign Button
        // ------------------------------

        resignButton = gs.app.newPaddedTextButton("Resign", null, 0, 0, false);
        t.add(resignButton).pad(2*gs.app.PAD);
    }
}
