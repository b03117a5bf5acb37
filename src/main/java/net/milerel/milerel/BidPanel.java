package net.milerel.milerel;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import net.milerel.common.SimpleState;

/**
 * Lets the player choose and send a bid. "+" and "-" step the bid field through SimpleState's
 * legal bid sequence. The bid button shows the current value and sends it, and Pass sends "p".
 * setBid is the only code here that assigns bid, and it keeps the field and the button text in
 * step.
 */
class BidPanel extends PanelBase {
    TextButton bidPanelPlus;     // increase bid button
    TextButton bidPanelMinus;
    TextButton bidPanelBid;
    TextButton bidPanelPass;
    int bid;

    public BidPanel(String name, final GameScreen gs) {
        super(name, gs);
        double XFRAC = 0.67, YFRAC = 0.35;
        float bw = MileRel.ftox(0.15);

        Table t = new Table();
        t.bottom().left();
        addActor(t);

        bidPanelPlus = gs.app.newPaddedTextButton("+", new ClickListener() {
            public void clicked(InputEvent e, float x, float y) {
                // The code takes a non-positive result as meaning there is no higher bid, and
                // leaves the bid unchanged.
                int nb = SimpleState.nextLegalBid(bid);
                if (nb > 0) setBid(nb);
            }
        }, bw, 0, false);
        t.add(bidPanelPlus).pad(2f * MileRel.PAD);

        bidPanelMinus = gs.app.newPaddedTextButton("-", new ClickListener() {
            public void clicked(InputEvent e, float x, float y) {
                int nb = SimpleState.prevLegalBid(bid);
                // Stepping down is allowed only while the result stays above the current state's
                // maximum bid. With the maximum at 20, stepping down from 22 to 20 is refused.
                if (nb > gs.game.getCurrentState().getMaxBid()) setBid(nb);
            }
        }, bw, 0, false);
        t.add(bidPanelMinus).pad(2f * MileRel.PAD);
        t.row();

        bidPanelBid = gs.app.newPaddedTextButton("18", new ClickListener() {
            public void clicked(InputEvent e, float x, float y) {
                // Sends the bid as a decimal string, for example "22".
                gs.sendMove("" + bid);
            }
        }, bw, 0, false);
        t.add(bidPanelBid).pad(2f * MileRel.PAD);

        bidPanelPass = gs.app.newPaddedTextButton(gs.app.i18n("Pass"), new ClickListener() {
                    public void clicked(InputEvent e, float x, float y) {
                        gs.sendMove("p");
                    }
                }, bw, 0, false);
        t.add(bidPanelPass).pad(2f * MileRel.PAD);
        // The position is set after all buttons are added, measured from the table's bottom-left
        // alignment.
        t.setPosition(MileRel.ftox(XFRAC), MileRel.ftoy(YFRAC));
    }

    void setBid(int b) {
        bid = b;
        bidPanelBid.getLabel().setText("" + bid);
    }
}
