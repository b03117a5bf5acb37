/*
 * Drives whole sessions through AppHarness. The first test signs in, takes a RushSkat table and
 * plays a game against the server's bots through the game screen's controls. On the way it visits
 * the deck and help screens, and afterwards it checks BotSkat tables. The second test plays a
 * position offline, installs it into the game screen, and checks that a move sent for seat 1 while
 * seat 0 is to move becomes the game's last move. Both use the credentials LaunchTest expects to
 * yield a temporary account, and each step waits for the screen or text it needs rather than for a
 * fixed time.
 */
package net.milerel.milerel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;

import java.util.Random;
import java.util.concurrent.Callable;

import org.junit.jupiter.api.Test;

import net.milerel.common.Move;
import net.milerel.common.SimpleGame;
import net.milerel.common.SimpleState;
import net.milerel.common.Table;

/**
 * The rooms, the table screen, a game against the stand-in's bots through the game
 * screen's buttons, its end, and the deck, set and help screens reached from it.
 */
class GameTest extends AppHarness {

    /**
     * Returns the first visible actor of the type that is not a direct child of a Button. This
     * skips the Image inside an ImageButton and finds only a standalone image.
     */
    static <T extends Actor> T first(MyScreen s, Class<T> type) {
        return onGdx(() -> {
            for (Actor a : actors(s)) if (type.isInstance(a) && !(a.getParent() instanceof Button)) return type.cast(a);
            return null;
        });
    }

    @Test
    void rushSkatGameFromRoomToResult() throws Exception {
        start(null, "@", "@");
        await("signed in", () -> app.srvClient.isSignedIn());
        click(button(app.launchScreen, "RushSkat"));
        awaitText(app.rushSkatScreen, "RushSkat Room");
        assertTrue(texts(app.rushSkatScreen).contains("Players: "));
        click(button(app.rushSkatScreen, "Play"));
        RushSkatTableScreen ts = app.rushSkatTableScreen;
        awaitText(ts, "Welcome to this table.");
        // Waits until some label on the table screen mentions an xskat id.
        awaitText(ts, "xskat:");
        click(button(ts, "Last Game"));
        awaitText(ts, ": I have to leave after the next game");
        click(button(ts, "Ready"));

        GameScreen gs = app.gameScreen;
        // Phases 1 and 2 are the two the pass below handles: phase 1 uses the bid panel, the other
        // the answer panel.
        await("our bid or answer", () -> app.currentScreen == gs && gs.game.getToMove() == gs.playerView
                && (gs.game.getCurrentState().getPhase() == 1 || gs.game.getCurrentState().getPhase() == 2));
        // deck and set, from the game screen's settings button
        click(gs.topSettingsButton);
        SelectDeckScreen sd = app.selectDeckScreen;
        await("deck screen", () -> app.currentScreen == sd);
        assertTrue(!app.getCardHires() && sd.set1Button.isChecked());
        // Pressed twice: the second press must leave set 2 checked, so the buttons act as a choice
        // rather than a toggle.
        for (int i = 0; i < 2; i++) {
            click(button(sd, "Set 2"));
            assertTrue(app.getCardHires() && sd.set2Button.isChecked() && !sd.set1Button.isChecked());
        }
        // The first standalone image on the deck screen is pressed, which must return to the game
        // screen.
        click(first(sd, Image.class));
        await("back to game", () -> app.currentScreen == gs);
        assertEquals("G2", app.storage.getCardDeck());
        // a copied drawing context sorts by the same random ranks
        assertEquals(gs.drawCtx.randomRanks, new DrawCards.Context(gs.drawCtx).randomRanks);
        // game help
        click(gs.topInfoButton);
        awaitText(app.gameHelpScreen, "Game Screen Description");
        click(imageButton(app.gameHelpScreen, 0));
        await("back to game", () -> app.currentScreen == gs);

        // Move count before passing, so the new move is found at this index once the history
        // grows.
        int moves = gs.game.getMoveHist().size();
        click(gs.game.getCurrentState().getPhase() == 1 ? gs.bidPanel.bidPanelPass : gs.answerPanel.passButton);
        await("pass played", () -> gs.game.getMoveHist().size() > moves);
        assertEquals("p", gs.game.getMoveHist().get(moves).action);
        // the rest at random: "@" in the table's chat
        onGdx(() -> {
            // Runs on the render thread. A TextField handles typed keys only while it has keyboard
            // focus, and '\r' is the Enter key it reacts to.
            TextField tf = first(ts, TextField.class);
            tf.setText("@");
            tf.getStage().setKeyboardFocus(tf);
            InputEvent e = new InputEvent();
            e.setType(InputEvent.Type.keyTyped);
            e.setCharacter('\r');
            tf.fire(e);
            return null;
        });
        awaitText(gs, "Game Finished");
        // the title on one line
        assertEquals(1, (int) onGdx(new Callable<Integer>() {
            public Integer call() {
                // Each line of laid-out text becomes at least one glyph run, so a wrapped title
                // would give more than one.
                return gs.gameEndDialog.label.getGlyphLayout().runs.size;
            }
        }));
        // The table screen's labels must show the finished game's line; texts is passed as the
        // message so they appear on failure.
        assertTrue(texts(ts).contains("\nGame 1: "), texts(ts));
        click(gs.gameEndDialog.okButton);
        awaitText(ts, "RushSkat Table : 1 Game(s)");
        assertTrue(texts(ts).contains("toggle random play"));
        // On each screen the first visible image button is the one the test uses to go back: table
        // to room here, room to launch below.
        click(imageButton(ts, 0));
        await("room screen", () -> app.currentScreen == app.rushSkatScreen);
        click(imageButton(app.rushSkatScreen, 0));
        await("launch screen", () -> app.currentScreen == app.launchScreen);

        // a BotSkat table has no Last Game button; a second table is refused, translated
        click(button(app.launchScreen, "BotSkat"));
        awaitText(app.botSkatScreen, "BotSkat Room");
        click(button(app.botSkatScreen, "2 XSkats"));
        awaitText(app.botSkatTableScreen, "Welcome to this table.");
        assertNull(button(app.botSkatTableScreen, "Last Game"));
        // Pressed on the room screen while its table screen is current, which click allows; the
        // refusal is then awaited on the table screen.
        click(button(app.botSkatScreen, "2 Muppets"));
        awaitText(app.botSkatTableScreen, "msg: you are playing already");
        click(imageButton(app.botSkatTableScreen, 0));
        await("room screen", () -> app.currentScreen == app.botSkatScreen);
    }

    // the declarer may show (SC) while a defender is to move
    @Test
    void declarerShowsOutOfTurn() throws Exception {
        start(null, "@", "@");
        // A fixed seed makes the deal the same on every run; g, made with 1, receives the deal
        // only as moveSeenBy(1, 0) gives it.
        SimpleGame world = new SimpleGame(), g = new SimpleGame(1);
        world.makeMove(SimpleGame.WORLD, SimpleGame.randomDeal(new Random(5)), null);
        g.makeMove(SimpleGame.WORLD, world.moveSeenBy(1, 0), null);
        // Plays every seat until phase 6: GH in phase 3, 18 as the first bid, pass otherwise. Each
        // move must be accepted, meaning makeMove returns null.
        while (g.getCurrentState().getPhase() != 6) {
            SimpleState s = g.getCurrentState();
            String m = s.getPhase() == 3 ? "GH" : s.getPhase() == 1 && s.getMaxBid() == 0 ? "18" : "p";
            assertNull(g.makeMove(s.getToMove(), m, null));
        }
        assertEquals(1, g.getDeclarer());
        assertEquals(0, g.getToMove());
        GameScreen gs = app.gameScreen;
        // Table, game and view are swapped in on the render thread, and sendMove is called there
        // directly rather than through a button.
        onGdx(() -> {
            gs.table = new Table(null);
            gs.table.init(null, "", "", "3", null, null);
            gs.game = g;
            gs.playerView = 1;
            gs.sendMove("SC");
            return null;
        });
        // onGdx has returned, so sendMove has finished and the move it recorded is the last in the
        // history.
        Move last = gs.game.getMoveHist().get(gs.game.getMoveHist().size() - 1);
        assertEquals("SC", last.action);
        assertEquals(1, last.source);
    }
}
