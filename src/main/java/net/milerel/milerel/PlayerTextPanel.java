/*
 * Places the text for each player at a three-player table: an info label, a declaration table and
 * a clock label for each of three screen positions. These are kept in arrays indexed by position,
 * with 0 at the bottom for the viewing player, 1 at the top left and 2 at the top right. The
 * constructor only sets positions and sizes as screen fractions. updateClocks then refreshes the
 * clock texts and background colours from the GameScreen's table and current game state, mapping
 * position i to (playerView + i) % 3, and requests a redraw.
 */
package net.milerel.milerel;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;

import net.milerel.common.SimpleState;

class PlayerTextPanel extends PanelBase {
    Label[] infoLabels=new Label[3];
    Label[] clockLabels=new Label[3];
    Table[] gameDeclTables=new Table[3];

    public PlayerTextPanel(String name, GameScreen gs){
        super(name, gs);

        final double INSET_XFRAC=0.005,
                XFRAC=0.7,
                YFRAC=0.4;
        final double CLOCK_XFRAC=0.07,
                CLOCK_INSET_XFRAC=0.002,
                CLOCK_INSET_YFRAC=MileRel.fxtofy(CLOCK_INSET_XFRAC);
        final double DECL_XFRAC=0.2,
                DECL_YFRAC_OFFSET=0.04;

        Label l;
        Table t;

        // label and declaration table for player 1
        l=new Label("1 MMMMMMMM", gs.app.skin);
        l.setPosition(MileRel.ftox(INSET_XFRAC),MileRel.ftoy(gs.BOTTOM_YFRAC-0.0031));
        infoLabels[0]=l;
        addActor(l);
        t=new Table();
        // Player 1's declaration table sits 0.062 + DECL_YFRAC_OFFSET above its bottom info label.
        // The top players' tables sit 0.062 below their labels, then are raised by the same
        // offset.
        t.setPosition(MileRel.ftox(INSET_XFRAC),MileRel.ftoy(gs.BOTTOM_YFRAC+0.062-0.0031+DECL_YFRAC_OFFSET));
        t.setWidth(MileRel.ftox(DECL_XFRAC));
        t.align(Align.left);
        gameDeclTables[0]=t;
        t.setDebug(false);
        addActor(t);
        // label for clock for player 1
        l=new Label("clock", gs.app.skin);
        // Position 0's clock hugs the right edge: x = 1 - 0.07 - 0.002 = 0.928 of the width, which
        // leaves the inset on the right.
        l.setPosition(MileRel.ftox(1-CLOCK_XFRAC-CLOCK_INSET_XFRAC),MileRel.ftoy(CLOCK_INSET_YFRAC));
        l.setWidth(MileRel.ftox(CLOCK_XFRAC));
        l.setAlignment(Align.center);
        clockLabels[0]=l;
        addActor(l);
        // label and declaration table for player 2
        l=new Label("2 MMMMMMMM", gs.app.skin);
        l.setPosition(MileRel.ftox(INSET_XFRAC),MileRel.ftoy(1-gs.TOP_YFRAC-0.062-0.0031));
        infoLabels[1]=l;
        addActor(l);

        t=new Table();
        t.setPosition(MileRel.ftox(INSET_XFRAC),MileRel.ftoy(1-gs.TOP_YFRAC-2*0.062
                   -0.0031+DECL_YFRAC_OFFSET));
        t.setWidth(MileRel.ftox(DECL_XFRAC));
        t.align(Align.left);
        gameDeclTables[1]=t;
        t.setDebug(false);
        addActor(t);
        // label for clock for player 2
        l=new Label("clock", gs.app.skin);
        l.setPosition(MileRel.ftox(CLOCK_INSET_XFRAC),MileRel.ftoy(1-CLOCK_INSET_YFRAC-gs.TOP_YFRAC*0.5
                    -0.062*0.5-0.0031));
        l.setWidth(MileRel.ftox(CLOCK_XFRAC));
        l.setAlignment(Align.center);
        clockLabels[1]=l;
        addActor(l);

        // label and declaration table for player 3
        l=new Label("3 MMMMMMMM", gs.app.skin);
        // Player 3's label starts at 0.6 of the width and spans 0.4 minus the inset, and is
        // right-aligned so its text ends the same inset from the right edge.
        l.setPosition(MileRel.ftox(1-0.4),MileRel.ftoy(1-gs.TOP_YFRAC-0.062-0.0031));
        l.setWidth(MileRel.ftox((0.4-INSET_XFRAC)));
        l.setAlignment(Align.right);
        infoLabels[2]=l;
        addActor(l);
        t=new Table();
        t.setPosition(MileRel.ftox(1-DECL_XFRAC-INSET_XFRAC),MileRel.ftoy(1-gs.TOP_YFRAC-2*0.062
                   -0.0031+DECL_YFRAC_OFFSET));
        t.setWidth(MileRel.ftox(DECL_XFRAC));
        t.align(Align.right);
        t.setDebug(false);
        gameDeclTables[2]=t;
        addActor(t);
        // label for clock for player 3
        l=new Label("clock", gs.app.skin);
        l.setPosition(MileRel.ftox(1-CLOCK_XFRAC-CLOCK_INSET_XFRAC),MileRel.ftoy(1-CLOCK_INSET_YFRAC-gs.TOP_YFRAC*0.5
                    -0.062*0.5-0.0031));
        l.setWidth(MileRel.ftox(CLOCK_XFRAC));
        l.setAlignment(Align.center);
        clockLabels[2]=l;
        addActor(l);
    }

    public void updateClocks(){
        // Without a table there are no timers to read, so the labels keep their last text.
        if(gs.table==null){
            return;
        }
        SimpleState state=gs.game.getCurrentState();
        if(!state.isFinished()) {
            boolean userToMove = (!state.isFinished()) && (gs.playerView == (state.getToMove()));
            for (int i = 0; i < 3; i++) {
                Label.LabelStyle st;
                Label l = clockLabels[i];
                // For example, with playerView 2, position 1 shows seat 0 and position 2 shows
                // seat 1.
                int seat = (gs.playerView + i) % 3;
                // Adding 0.5 before the int cast rounds non-negative times to the nearest second,
                // so 14.6 gives 15, which already counts as green.
                int t = (int) (gs.table.remainingTimeSec(seat) + 0.5);
                clockLabels[i].setText("" + t);

                // Each label gets a fresh LabelStyle copy, so the background change stays on this
                // label rather than on the style it was built from.
                st = new Label.LabelStyle(l.getStyle());
                st.background = gs.app.trdGray;
                // Only the player to move is coloured, green with 15 or more seconds left and red
                // below that; all other clocks stay gray.
                if (seat == state.getToMove()) {
                    if (t >= 15) {
                        st.background = gs.app.trdGreen;
                    } else {
                        st.background = gs.app.trdRed;
                    }
                }
                l.setStyle(st);
            }
        } else {
            // After the game ends, the clocks show each player's not-ready time instead. These
            // arrays are indexed by in-game index, not by seat, so an index with no matching
            // seated player keeps 0 seconds and ready false.
            int notReadySecs[]=new int[3];
            boolean ready[]=new boolean[3];
            for(int i=0;i<gs.table.getSeatNum();++i){
                String p=gs.table.getPlayerAtTable(i);
                if(p!=null){
                    int ind=gs.table.playerInGameIndex(p);
                    if(ind>=0){
                        notReadySecs[ind]=
                                (int) (gs.table.notReadyTimeMs(i) / 1000.0 + 0.5);
                        ready[ind]=gs.table.getReady(i);
                    }
                }
            }
            for(int i=0;i<3;++i) {
                Label.LabelStyle st;
                Label l=clockLabels[i];
                int pind=(gs.playerView+i)%3;
                int t=notReadySecs[pind];
                clockLabels[i].setText(""+t);
                st = new Label.LabelStyle(l.getStyle());
                st.background = gs.app.trdGray;
                // Players who are not ready show green from 10 seconds up and red below that,
                // while ready players stay gray.
                if(!ready[pind]) {
                    if (t >= 10) {
                        st.background = gs.app.trdGreen;
                    } else {
                        st.background = gs.app.trdRed;
                    }
                }l.setStyle(st);
            }
        }
        GameScreen.requestRendering();
    }
}
