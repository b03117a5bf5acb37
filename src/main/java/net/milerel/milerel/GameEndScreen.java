/*
 * Full screen that shows the end-of-game data as a two-column table of labels and values. The
 * constructor builds a top bar with a back button to the rush table screen and a translated title.
 * It places resTable between two vertically expanding empty groups. resultUpdate clears and
 * refills resTable from the game's current state on each call, and until it is called the result
 * area stays empty.
 */
package net.milerel.milerel;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import net.milerel.common.GameDeclaration;
import net.milerel.common.GameResult;
import net.milerel.common.SimpleGame;
import net.milerel.common.SimpleState;

public class GameEndScreen extends MyScreen {

    /**
     * Adds no per-frame drawing of its own.
     */
    @Override
    protected void myRender(float delta) {

    }

    /**
     * Adds one card image to a table, sized from CARD_XFRAC. The height is
     * MileRel.ftox(CARD_XFRAC), and the width divides that height by the card height-to-width
     * ratio, so a height of 150 with a ratio of 1.5 gives a width of 100.
     */
    void addCard(int deck, int suit, int rank, Table table) {
        float h = MileRel.ftox(CARD_XFRAC);
        float w = (float)(h / app.cardImages.getCardHWRatio());
        table.add(new Image(app.cardImages.getCard(deck, suit, rank)))
                .width(w).height(h);
    }

    final double TEXT_WIDTH_FRAC = 0.9;
    final double INPUT_WIDTH_FRAC = 0.5;

    final double CARD_XFRAC = 0.16;
    Table resTable;

    public GameEndScreen(final MileRel app) {
        super(app);
        Table table = new Table();
        table.setDebug(app.DEBUG);
        table.setFillParent(true);

        final Table topTable = new Table();
        topTable.left().pad(2*app.PAD);
        Texture exitTex = new Texture("images/icons/ic_arrow_back_black_48dp.png");
        topTable.add(app.newPaddedImageButton(exitTex,
                new ClickListener() {
                    public void clicked(InputEvent e, float x, float y) {
                        app.mySetScreen(app.rushSkatTableScreen);
                    }
                }, 0f, MileRel.ftoy(0.1052631), false));

        Label l = new Label(app.i18n("@@@_GAME_FINISHED"), app.skin);
        l.setAlignment(Align.center);
        topTable.add(l).center().expandX().fillX();

        table.add(topTable).fillX().expandX();
        table.row();
        // This empty group and the one added after resTable both expand vertically, splitting the
        // spare height so resTable stays in the vertical middle.
        table.add(new HorizontalGroup()).fillY().expandY().row();

        resTable = new Table();
        resTable.setDebug(app.DEBUG);
        float padX = 4f * app.PAD;
        float padY = 2f * app.PAD;
        table.add(resTable).row();
        table.add(new HorizontalGroup()).fillY().expandY();
        stage.addActor(table);
    }

    /**
     * Each row is a label cell padded right by gap, followed by a value cell. The early returns
     * for unknown and all-pass results add a single label only.
     */
    public void resultUpdate(SimpleGame game) {
        float gap = 4f * app.PAD;
        resTable.clearChildren();

        GameResult gr = new GameResult();
        SimpleState st = game.getCurrentState();
        st.gameResult(gr);

        // failsafe in case we end up with an unmatched game result: show it and report it to the server
        if (gr.unknown) {
            resTable.add(new Label(app.i18n("@@@_UNKNOWN_GAME_RESULT"), app.skin));
            app.send("report unknown result in game " + game.getId());
            return;
        }

        if (gr.passed) {
            resTable.add(new Label(app.i18n("@@@_ALL_PASSED"), app.skin));
            return;
        }

        if (gr.declarer >= 0) {

            resTable.add(new Label(app.i18n("Declarer"), app.skin)).padRight(gap);
            resTable.add(new Label(game.getPlayerName(gr.declarer), app.skin));
            resTable.row();

            resTable.add(new Label(app.i18n("Bid"), app.skin)).padRight(gap);
            resTable.add(new Label("" + st.getMaxBid(), app.skin));
            resTable.row();

            GameDeclaration decl = st.getGameDeclaration();
            resTable.add(new Label(app.i18n("Game"), app.skin)).padRight(gap);

            if (decl.type != -1) {

                Table declTable = GameScreen.gameDeclTable(decl, app);

                String gs = "";
                if (decl.type != 5) // not a null game
                    gs += " " + (gr.matadors > 0 ? app.i18n("with") : app.i18n("w/o")) + " " + Math.abs(gr.matadors);

                // Schwarz and schneider are worked out here from tricks and card points, not from
                // the result flags. Ten tricks gives schwarz; otherwise 90 or more card points
                // gives schneider, so 92 points with 9 tricks reads "schneider".
                if (gr.declTricks == 10)
                    gs += " schwarz";
                else if (gr.declCardPoints >= 90)
                    gs += " schneider";

                if (gr.overbid)
                    gs += " " + app.i18n("overbid");

                // The won/lost marker goes at the end of the same string after a colon, so it
                // appears beside the game symbols from gameDeclTable.
                gs += (gr.declValue > 0 ? " : " + app.i18n("won") : " : " + app.i18n("lost"));

                declTable.add(new Label(gs, app.skin));
                resTable.add(declTable);
                resTable.row();

                // The card points and tricks rows are left out for the game type marked as null
                // above.
                if (decl.type != 5) {
                    resTable.add(new Label(app.i18n("@@@_CARD_POINTS"), app.skin)).padRight(gap);
                    resTable.add(new Label("" + gr.declCardPoints, app.skin));
                    resTable.row();

                    resTable.add(new Label(app.i18n("Tricks"), app.skin)).padRight(gap);
                    resTable.add(new Label("" + gr.declTricks, app.skin));
                    resTable.row();

                }

                if (gr.timeout >= 0) {
                    resTable.add(new Label(app.i18n("Timeout"), app.skin)).padRight(gap);
                    resTable.add(new Label(game.getPlayerName(gr.timeout), app.skin));
                    resTable.row();
                }

                resTable.add(new Label(app.i18n("Score"), app.skin)).padRight(gap);
                if (gr.declValue > 0)
                    resTable.add(new Label("" + gr.declValue + "+50=" + (gr.declValue + 50), app.skin));
                else
                    resTable.add(new Label("" + gr.declValue + "-50=" + (gr.declValue - 50), app.skin));

                resTable.row();

            } else { // no game declared
                // "none" fills the value cell next to the Game label, which keeps the two-column
                // layout intact.
                resTable.add(new Label("none", app.skin));
                resTable.row();
                if (gr.timeout >= 0) {
                    resTable.add(new Label(app.i18n("Timeout"), app.skin)).padRight(gap);
                    resTable.add(new Label(game.getPlayerName(gr.timeout) + " (" + app.i18n("penalty") + " " + net.milerel.common.Table.PENALTY_PTS + ")", app.skin));
                    resTable.row();
                }
            }
        } else {  // no declarer
            // Spans both columns because this row has no value cell.
            resTable.add(new Label(app.i18n("@@@_NO_DECLARER"), app.skin)).colspan(2);
            resTable.row();
            if (gr.timeout >= 0) {
                resTable.add(new Label(app.i18n("Timeout"), app.skin)).padRight(gap);
                resTable.add(new Label(game.getPlayerName(gr.timeout) + " (" + app.i18n("penalty") + " " + net.milerel.common.Table.PENALTY_PTS + ")", app.skin));
                resTable.row();
            }
        }
    }
}
