/*
 * Plays real games at server tables over loopback and checks them from two sides. A client-side
 * Table built with null rebuilds each game from the state, start, play and end lines a client
 * receives. The server's own Table objects are read for scores, seats and game numbers. Timed
 * steps are driven by tick and, for timeouts, by moving a table's clock ahead with ahead.
 */
package net.milerel.common;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.regex.Matcher;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The table's rules and error paths, played over loopback against the stand-in server, with the
 * client-side Table following each game from the lines a client gets.
 */
class TableTest extends StandInHarness {

    // the next state/start/play/end line of table t, applied to the client's view
    static Matcher next(Client c, Table view, String t) {
        // Group 1 drops the room and table prefix; a non-null result from viewerUpdate fails with
        // the line as the message.
        Matcher m = c.expect("^room \\S+ table " + t + " ((state|start|play|end) .*)$");
        assertNull(view.viewerUpdate(c.id, m.group(1)), m.group(1));
        return m;
    }

    String botTable(Client c) {
        c.send("enter_room BotSkat");
        c.send("room BotSkat assign_xx");
        String t = c.expect("table (\\S+) join").group(1);
        tick();
        return t;
    }

    @Test
    void wholeGameIsRelayedAsEachMaySeeIt() {
        Client p = login(), o = login();
        String t = botTable(p);
        o.send("enter_room BotSkat");
        o.send("room BotSkat observe " + t);
        o.expect("table " + t + " join");
        p.send("room BotSkat table " + t + " " + p.id + " ready");

        // view follows the game only from p's lines, as a client would.
        Table view = new Table(null);
        boolean refused = false;
        int acted = -1;
        while (!next(p, view, t).group(2).equals("end")) {
            SimpleGame g = view.getGame();
            int me = view.playerInGameIndex(p.id);
            // acted holds the state number p last moved in, so several lines arriving before p's
            // move takes effect don't make it send twice.
            if (g == null || !view.getInProgress() || g.getToMove() != me || acted == g.getStateNum()) continue;
            // On the first turn only, p sends XX, which the server must refuse, and then plays a
            // real move.
            if (!refused) {
                p.send("room BotSkat table " + t + " " + p.id + " play XX");
                p.expect("^error .*illegal move");
                refused = true;
            }
            acted = g.getStateNum();
            ArrayList<String> legal = g.getLegalMoves();
            String move = g.getCurrentState().getPhase() == 1 && g.getCurrentState().getMaxBid() > 0 ? "p" : legal.get(0);
            p.send("room BotSkat table " + t + " " + view.getViewerName() + " play " + move);
        }
        assertTrue(refused);
        assertTrue(view.getGame().isFinished());
        assertFalse(view.getInProgress());
        // The further line after end is applied before the scores are read from view.
        next(p, view, t);
        GameResult gr = new GameResult();
        view.getGame().getCurrentState().gameResult(gr);
        assertTrue(gr.declarer >= 0);
        int d = view.playerAtTableIndex(view.getGame().getPlayerName(gr.declarer));
        // The declarer's points are the game value plus 50 when won and minus 50 when lost, e.g.
        // 24 gives 74 and -48 gives -98.
        assertEquals(gr.declValue > 0 ? gr.declValue + 50 : gr.declValue - 50, view.getLastPts(d));
        assertEquals(1, view.getWins(d) + view.getLosses(d));
        assertEquals(1, view.getGameNum());

        // the observer saw no hidden card until the end
        o.expect("table " + t + " start 1 \\S+ 0 1 2 .* 4:(\\?\\?\\.){31}\\?\\?$");
        o.expect("table " + t + " play 4 \\?\\?\\.\\?\\? ");
        o.expect("table " + t + " play \\d [DHSCGN]O?\\.\\?\\?\\.\\?\\? ");
        o.expect("table " + t + " end \\{.*\"DL\":\\[\"[DHSC]");
        Table ov = new Table(null);
        // seen holds every line expect read for o, so the whole game can be replayed into a fresh
        // view.
        for (String l : o.seen) {
            Matcher m = java.util.regex.Pattern.compile("^room \\S+ table " + t + " ((state|start|play|end) .*)$").matcher(l);
            if (m.find()) assertNull(ov.viewerUpdate(o.id, m.group(1)), l);
        }
        // The observer has no index in the game, yet its view holds as many moves as the player's.
        assertEquals(-1, ov.playerInGameIndex(o.id));
        assertEquals(view.getGame().getMoveHist().size(), ov.getGame().getMoveHist().size());
    }

    @Test
    void timeoutCostsPenaltyAndNotReadyPlayerIsRemoved() throws Exception {
        Table rush = new Table(null), own = new Table(null);
        // Both inits succeed with null arguments, and the Rush limits must be shorter on both
        // counts.
        assertNull(rush.init(null, "", "", RushSkatRoom.TABLE_TYPE_3, null, null));
        assertNull(own.init(null, "", "", XSkatRoom.TABLE_TYPE_3, null, null));
        assertTrue(rush.GAME_TIME_SEC < own.GAME_TIME_SEC && rush.NOT_READY_TIME_SEC < own.NOT_READY_TIME_SEC);

        Client p = login();
        String t = botTable(p);
        Table table = table("BotSkat", t);
        p.send("room BotSkat table " + t + " " + p.id + " ready");
        p.expect("table " + t + " start 1 ");
        int gi = table.playerInGameIndex(p.id);
        // the bots have moved; the player's clock runs
        while (!p.quiet("table " + t + " play ", 200)) {
            // the bots' moves
        }
        assertEquals(gi, table.getGame().getToMove());
        tick();
        // At real time the tick makes no timeout move.
        assertTrue(p.quiet("TI\\.", 100));
        // With the table clock a full game time ahead, the next tick plays the timeout move TI.
        // for p's game index.
        ahead(table, table.GAME_TIME_SEC * 1000L);
        tick();
        p.expect("table " + t + " play 4 TI\\." + gi + " ");
        p.expect("table " + t + " end \\{.*\"TI\":" + gi);
        int seat = table.playerAtTableIndex(p.id);
        // The timeout gives p -PENALTY_PTS as both the last and the total score, one loss and one
        // score-sheet row.
        assertEquals(-Table.PENALTY_PTS, table.getLastPts(seat));
        assertEquals(-Table.PENALTY_PTS, table.getScore(seat));
        assertEquals(1, table.getLosses(seat));
        assertEquals(1, table.getScoreSheet().size());

        tick();
        // Right after the game, a tick does not yet remove the player.
        assertTrue(p.quiet("table " + t + " left", 100));
        // Past game time plus not-ready time plus one more second, p is removed.
        ahead(table, (table.GAME_TIME_SEC + table.NOT_READY_TIME_SEC) * 1000L + 1000);
        tick();
        p.expect("^room BotSkat table " + t + " left$");
        // only bots were left: the room removed the table
        assertNull(table("BotSkat", t));
    }

    // a Free table of the given type with the clients seated; returns its id
    String freeTable(String type, Client... cs) {
        for (Client c : cs) c.send("enter_room Free");
        cs[0].send("room Free create / " + type + " public");
        String t = cs[0].expect("table (\\S+) join").group(1);
        for (int i = 1; i < cs.length; i++) {
            cs[i].send("room Free join " + t);
            cs[i].expect("table " + t + " join");
        }
        return t;
    }

    /**
     * Each client names its own id in the table command.
     */
    void send(String t, String verb, Client... cs) {
        for (Client c : cs) c.send("room Free table " + t + " " + c.id + " " + verb);
    }

    @Test
    void atFourSeatsOneSitsOutInTurn() {
        Client a = login(), b = login(), c = login(), d = login();
        String t = freeTable(RushSkatRoom.TABLE_TYPE_4, a, b, c, d);
        Table table = table("Free", t);
        send(t, "rand", a, b, c, d);
        send(t, "ready", a, b, c, d);
        // the dealer (seat 0) sits out the first game and sees no card
        Table av = new Table(null);
        Matcher m;
        // Lines up to the deal are applied to av and not checked.
        while (!(m = next(a, av, t)).group(2).equals("start")) {
            // up to the deal
        }
        // Game 1 seats 1, 2 and 3, so seat 0 sits out and its view of the deal is all hidden.
        assertTrue(m.group(1).matches("start 1 \\S+ 1 2 3 .* 4:(\\?\\?\\.){31}\\?\\?"), m.group(1));
        assertEquals(-1, av.playerInGameIndex(a.id));
        assertEquals(0, av.playerInGameIndex(b.id));
        a.expect("table " + t + " end ");
        // Sitting out scores 0 for the game.
        assertEquals(0, table.getLastPts(0));

        send(t, "ready", a, b, c, d);
        // Game 2 seats 2, 3 and 0, so seat 1 sits out next.
        b.expect("table " + t + " start 2 \\S+ 2 3 0 ");
        b.expect("table " + t + " end ");
        synchronized (server.getMutex()) {
            assertEquals(2, table.getGameNum());
            assertEquals(0, table.getLastPts(1));
            assertEquals(-1, table.playerInGameIndex(b.id));
            // Each seat's total equals the sum of its column in the score sheet.
            for (int i = 0; i < 4; i++) {
                int sum = 0;
                for (int[] pts : table.getScoreSheet()) sum += pts[i];
                assertEquals(sum, table.getScore(i));
            }
        }
    }

    @Test
    void disconnectedPlayerGetsSeatAndCardsBack() throws Exception {
        Client a = login(), b = login(), c = login();
        String t = freeTable(RushSkatRoom.TABLE_TYPE_3, a, b, c);
        Table table = table("Free", t);
        send(t, "rand", b, c);
        send(t, "ready", a, b, c);
        // Group 1 is a's hand as dealt, kept to compare after reconnecting.
        String deal = a.expect("table " + t + " start 1 \\S+ 0 1 2 \\S+ \\S+ \\S+ \\S+ \\S+ \\S+ 4:(\\S+)").group(1);
        assertTrue(b.quiet("table " + t + " end", 200));
        // No end line within 200 ms and seat 0 to move, so the game waits on a.
        assertEquals(0, table.getGame().getToMove());

        a.send("room Free table " + t + " " + a.id + " leave");
        // While the game runs, neither leaving the table nor leaving the rooms is allowed.
        a.expect("^error .*game in progress");
        a.send("leave_rooms");
        a.expect("^error unable to leave room");

        a.close();
        // Closing the socket keeps a's seat: two players remain seated, a holds one disconnected
        // seat, and the game goes on.
        b.expect("table " + t + " state .* - - " + a.id + " 1 .* 0 0 1 " + a.id + " 0$");
        synchronized (server.getMutex()) {
            assertEquals(2, table.playersAtTableNum());
            assertEquals(1, table.disconnectedPlayerSeats(a.id));
            assertTrue(table.getInProgress());
        }

        Client a2 = connect();
        a2.id = a.id;
        // Logging in with the first connection's id and password puts the new connection back at
        // the table.
        a2.send("login " + a.id + " " + a.pw);
        a2.expect("^login_ok " + a.id);
        a2.expect("^room Free table " + t + " join$");
        a2.expect("table " + t + " state .* 0 1 " + a.id + " 0 0$");
        String again = a2.expect("table " + t + " start 1 \\S+ 0 1 2 \\S+ \\S+ \\S+ \\S+ \\S+ \\S+ 4:(\\S+)").group(1);
        // The new start line repeats the same hand, and it is visible, not ??.
        assertEquals(deal, again);
        assertFalse(deal.startsWith("??"));
        a2.send("room Free table " + t + " " + a.id + " rand");
        a2.expect("table " + t + " end ");
        // The game that was in progress ends and adds only one row.
        assertEquals(1, table.getScoreSheet().size());
    }
}
