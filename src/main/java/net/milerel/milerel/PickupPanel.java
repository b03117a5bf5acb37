/*
 * An overlay panel holding two text buttons in a table anchored by its bottom-left corner at 0.66
 * of the screen width and 0.43 of the screen height. The first button sends move "s" to the game
 * through the GameScreen, while the second only sets gs.handSkatIndex to 1 locally. Both call
 * GameScreen.requestRendering so the change gets drawn.
 */
package net.milerel.milerel;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

class PickupPanel extends PanelBase {
    TextButton pickupPanelPickup;
    TextButton pickupPanelHand;
    public PickupPanel(String name, final GameScreen gs){
        super(name, gs);
        final double XFRAC=0.66,
                YFRAC=0.43;
        Table t=new Table();
        t.bottom().left();

        t.setPosition(MileRel.ftox(XFRAC),MileRel.ftoy(YFRAC));
        addActor(t);

        pickupPanelPickup = gs.app.newPaddedTextButton("Skat", new ClickListener() {
            public void clicked(InputEvent event, float x, float y){
                gs.sendMove("s");
                GameScreen.requestRendering();
            }
        },0,0,false);
        Cell cell = t.add(pickupPanelPickup);
        // The 6*PAD padding around the first button also spaces it from the second.
        cell.pad(6* MileRel.PAD);

        pickupPanelHand = gs.app.newPaddedTextButton(gs.app.i18n("Hand Game"), new ClickListener() {
            public void clicked(InputEvent event, float x, float y){
                gs.handSkatIndex=1;
                GameScreen.requestRendering();
            }
        },0,0,false);
        t.add(pickupPanelHand);
    }
}
