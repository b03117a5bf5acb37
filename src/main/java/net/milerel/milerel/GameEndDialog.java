/*
 * Shows the end-of-game summary inside an InfoDialog and decides where the app goes when the
 * dialog is dismissed. The constructor wires the OK action to switch to gotoScreen and the dock
 * action to show the game screen's dock button. It then puts an empty resTable into the content
 * table. resultUpdate sets gotoScreen and fills resTable from the game's current state through a
 * GameResult, so it has to run before OK is pressed. Each call clears resTable first, which lets
 * the same dialog be refilled for later games.
 */
package net.milerel.milerel;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import net.milerel.common.GameDeclaration;
import net.milerel.common.GameResult;
import net.milerel.common.SimpleGame;
import net.milerel.common.SimpleState;

class GameEndDialog extends InfoDialog {
    public GameEndDialog(float bottomY, float width, Stage stage, final MileRel app) {
        super(app.i18n("Game Finished"), bottomY, width, 1f, true, null, true, null, stage, app);
        setOkRunnable(new Runnable() {
            // gotoScreen is read when OK is pressed, not when this runnable is built, so it takes
            // whatever the latest resultUpdate stored.
            public void run() {
                app.mySetScreen(gotoScreen);
            }
        });
        setDockRunnable(new Runnable() {
            public void run() {
                app.gameScreen.dockButton.setVisible(true);
            }
        });
        Table ct = this.getContentTable();
        resTable = new Table();
        ct.add(resTable).padLeft(4 * app.PAD).padRight(4 * app.PAD);
    }

    GameEndDialog getThis() { return this; }

    Table resTable;
    MyScreen gotoScreen;

    /**
     * Rebuilds the summary one row at a time: the declarer's outcome, the declared game with its
     * modifiers, the bid and points, a timeout or shortcut line, and then the score. Early returns
     * handle unknown results and all-pass games with a single label.
     */
    public void resultUpdate(SimpleGame game, MileRel app, MyScreen gotoScreen) {
        this.gotoScreen = gotoScreen;
        float gap = 4 * app.PAD;
        resTable.clearChildren();

        GameResult gr = new GameResult();
        SimpleState st = game.getCurrentState();
        // gameResult fills the fresh GameResult in place, and every branch below reads only gr,
        // the state and its declaration.
        st.gameResult(gr);

        // failsafe in case we end up with an unmatched game result: show it and report it to the server
        if (gr.unknown) {
            resTable.add(new Label("Unknown game result", app.skin));
            app.send("report unknown result in game " + game.getId());
            return;
        }

        if (gr.passed) {
            resTable.add(new Label("All players passed", app.skin));
            return;
        }

        if (gr.declarer >= 0) {
            String ds = game.getPlayerName(gr.declarer) + " " + (gr.declValue > 0 ? app.i18n("won") : app.i18n("lost"));
            resTable.add(new Label(ds, app.skin)).row();

            GameDeclaration decl = st.getGameDeclaration();
            if (decl.type != -1) {
                Table gameTable = GameScreen.gameDeclTable(decl, app);

                String gs = "";
                if (decl.type != 5) { // not a null game
                    // Matadors are shown as a magnitude after "with" or "w/o". For example, -2
                    // becomes "w/o 2", 0 becomes "w/o 0" and 3 becomes "with 3".
                    gs += " " + (gr.matadors > 0 ? app.i18n("with") : app.i18n("w/o")) + " " + Math.abs(gr.matadors);
                }
                if (gr.schwarz) {
                    gs += " schwarz";
                } else if (gr.schneider) {
                    gs += " schneider";
                }
                if (gr.overbid) {
                    gs += " " + app.i18n("overbid");
                }

                gameTable.add(new Label(gs, app.skin));
                resTable.add(gameTable).row();

                String bp = app.i18n("Bid") + ": " + st.getMaxBid();
                if (decl.type != 5) {
                    // A lost game with schneider announced shows getPartyPoints(0) instead of the
                    // declarer's card points. The schneider test comes first, so it wins when both
                    // announcement flags are set.
                    if (gr.declValue < 0 && decl.schneiderAnnounced) {
                        bp += " " + app.i18n("Defender points") + ": " + st.getPartyPoints(0);
                    } else if (gr.declValue < 0 && decl.schwarzAnnounced) {
                        bp += " " + app.i18n("Defenders got 1 trick");
                    } else {
                        bp += " " + app.i18n("Card points") + ": " + gr.declCardPoints;
                    }
                }
                resTable.add(new Label(bp, app.skin)).row();

                if (gr.timeout >= 0) {
                    resTable.add(new Label(app.i18n("Timeout") + ": " + game.getPlayerName(gr.timeout), app.skin)).row();
                } else if (gr.resigned) {
                    // The two other seats follow the declarer modulo 3; with declarer 2, opp1 is 0
                    // and opp2 is 1.
                    int opp1 = (gr.declarer + 1) % 3;
                    int opp2 = (gr.declarer + 2) % 3;
                    String rs = "";
                    if (st.getResigned(gr.declarer) > 0) {
                        rs = game.getPlayerName(gr.declarer);
                    } else {
                        // If the declarer did not resign, the opponent whose resign value is 1 is
                        // named first and the one with value 2 after it, so the line follows that
                        // order rather than seat order.
                        if (st.getResigned(opp1) == 1) {
                            rs += game.getPlayerName(opp1);
                        } else if (st.getResigned(opp2) == 1) {
                            rs += game.getPlayerName(opp2);
                        }
                        if (st.getResigned(opp1) == 2) {
                            rs += " " + game.getPlayerName(opp1);
                        } else if (st.getResigned(opp2) == 2) {
                            rs += " " + game.getPlayerName(opp2);
                        }
                    }
                    resTable.add(new Label(app.i18n("Shortcut") + ": " + rs, app.skin)).row();
                }

                String ss = "";
                if (gr.declValue > 0) {
                    // The score line shows the sum itself: a declValue of 24 gives "24+50=74", and
                    // -48 gives "-48-50=-98".
                    ss += gr.declValue + "+50=" + (gr.declValue + 50);
                } else {
                    ss += gr.declValue + "-50=" + (gr.declValue - 50);
                }
                resTable.add(new Label(app.i18n("Score") + ": " + ss, app.skin)).row();

            } else {
                resTable.add(new Label(app.i18n("No game declared"), app.skin)).row();
                if (gr.timeout >= 0) {
                    resTable.add(new Label(app.i18n("Timeout") + ": " + game.getPlayerName(gr.timeout), app.skin)).row();
                }
            }
        } else {  // no declarer
            resTable.add(new Label(app.i18n("No declarer"), app.skin)).row();
            if (gr.timeout >= 0) {
                resTable.add(new Label(app.i18n("Timeout") + ": " + game.getPlayerName(gr.timeout), app.skin)).row();
            }
        }
    }
}
