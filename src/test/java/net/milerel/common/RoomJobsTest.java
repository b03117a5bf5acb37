/*
 * Drives each room kind the server hosts (RushSkat, BotSkat, XSkat, Free and Tour) with logged-in
 * loopback clients. The clients send room commands as text lines and match the replies with
 * regular expressions. Each expect call takes lines in arrival order and skips lines that don't
 * match, so the order of expect calls follows the order in which the server emits lines. Where a
 * reply cannot show the outcome, the tests read the server's Room and Table objects directly, in
 * several places under the server mutex. The tournament test installs a settable clock and calls
 * tick itself to move the schedule.
 */
package net.milerel.common;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * One test per room job, through the rooms as the stand-in server hosts them, over loopback.
 */
class RoomJobsTest extends StandInHarness {

    @Test
    void everyRoomEntersYellsAnswersAndLeaves() {
        // login returns only after login_ok, so c.id is set before the patterns below use it.
        Client c = login();
        c.send("enter_room RushSkat");
        // Anchored at both ends, so any extra or missing field in the reply fails the test.
        c.expect("^entered_room RushSkat rush 0 100 \\d+ 0$");
        c.send("room RushSkat yell hello all");
        // The echoed yell carries the sender's id between the verb and the text.
        c.expect("^room RushSkat yell " + c.id + " hello all$");
        c.send("room RushSkat info");
        c.expect("^room RushSkat info RushSkat rush ");
        c.send("room RushSkat observe nosuch");
        // The ^error anchor means only an error line can match; expect discards any broadcast
        // lines that arrive before it.
        c.expect("^error .*doesn''t exist.*nosuch");
        c.send("room RushSkat dance");
        c.expect("^error .*unknown command.*dance");
        // at most 20 yells a minute
        for (int i = 1; i < 20; i++) c.send("room RushSkat yell " + i);
        // Waiting for the echo of yell 19 means every earlier yell was handled before the 21st is
        // sent; echoes 1 to 18 are consumed on the way.
        c.expect("yell " + c.id + " 19$");
        c.send("room RushSkat yell too many");
        // The 21st yell in the minute is refused.
        c.expect("^error unable to send message");
        // The direct call runs under the server's mutex, as table() and ahead() do.
        synchronized (server.getMutex()) {
            assertTrue(room("RushSkat").execInService("nobody", new SReader("info")).contains("you are not in room"));
        }
        c.send("leave_rooms");
        // RushSkat is the only room c entered, so it is the only left_room line.
        c.expect("^left_room RushSkat$");

        // observing a table
        Client p = login();
        p.send("enter_room BotSkat");
        p.send("room BotSkat assign_xx");
        // The id of the bot table p was seated at is taken from its join line.
        String t = p.expect("table (\\S+) join").group(1);
        c.send("enter_room BotSkat");
        c.send("room BotSkat observe " + t);
        // Observing sends a join line and then a state line for the table.
        c.expect("^room BotSkat table " + t + " join$");
        c.expect("^room BotSkat table " + t + " state ");
        c.send("room BotSkat observe " + t);
        c.expect("^error .*already observe");
        // An observer leaves with the same table leave command a player uses, naming its own id.
        c.send("room BotSkat table " + t + " " + c.id + " leave");
        c.expect("^room BotSkat table " + t + " left$");
    }

    @Test
    void rushAssignSeatsTheClientWithBots() {
        Client c = login();
        c.send("enter_room RushSkat");
        c.send("room RushSkat assign");
        // The table id is captured so that later patterns and lookups can name it.
        String t = c.expect("table (\\S+) join").group(1);
        // c's id is followed later by two names of the form xskat:digit, so the other two seats
        // went to bots.
        c.expect("state " + t + " 3 0 0 3 " + c.id + " .* xskat:\\d .* xskat:\\d ");
        c.send("room RushSkat assign");
        // A second assign is refused while c is seated.
        c.expect("^error .*you are playing already");

        // a second client is merged into the first one's table in place of a bot
        Client d = login();
        d.send("enter_room RushSkat");
        d.send("room RushSkat assign");
        // d gets the same table id as c, not a new table.
        assertEquals(t, d.expect("table (\\S+) join").group(1));
        Table table = table("RushSkat", t);
        synchronized (server.getMutex()) {
            // Both clients have a seat and the count stays at 3, so a bot gave up its seat to d.
            assertTrue(table.playerAtTableIndex(c.id) >= 0 && table.playerAtTableIndex(d.id) >= 0);
            assertEquals(3, table.playersAtTableNum());
        }
    }

    /**
     * Enters the room, sends the assign command and waits for the join and for a state line with
     * at least thirty more fields. It then joins the group names of the two non-client seats into
     * a string and checks that each expected group occurs in it. For example, two xskat bots give
     * "xskat xskat ", which contains "xskat xskat". Last, a repeated command must be refused.
     */
    void botTable(String room, String cmd, String... groups) {
        Client c = login();
        c.send("enter_room " + room);
        c.send("room " + room + " " + cmd);
        String t = c.expect("table (\\S+) join").group(1);
        c.expect("state " + t + " XSkat3 0 0 3( \\S+){30} ");
        Table table = table(room, t);
        String seated = "";
        for (int i = 0; i < 3; i++) {
            // The client's own seat is skipped, so seated holds only the other two occupants, each
            // followed by a space.
            if (!c.id.equals(table.getPlayerAtTable(i))) seated += Misc.groupName(table.getPlayerAtTable(i)) + " ";
        }
        for (String g : groups) {
            // On failure the message names the command and what was actually seated.
            assertTrue(seated.contains(g), cmd + " seated " + seated);
        }
        c.send("room " + room + " " + cmd);
        c.expect("^error .*you are playing already");
    }

    @Test
    void botSkatAssignsXSkatsAndMuppets() {
        botTable("BotSkat", "assign_xx", "xskat xskat");
        botTable("BotSkat", "assign_xm", "xskat");
        // No group is given, so only the seating and the refused repeat are checked here.
        botTable("BotSkat", "assign_mm");
        // the muppets: no xskat at that table
        for (Table t : room("BotSkat").id2Table.values()) {
            String p = t.getPlayerAtTable(1) + t.getPlayerAtTable(2);
            // The test passes at the first table whose seats 1 and 2 carry no xskat name.
            if (!p.contains("xskat")) return;
        }
        fail("no muppet table");
    }

    @Test
    void xskatAssignsXSkatsAndMuppets() {
        // The same three checks in the XSkat room, where a plain assign is expected to seat two
        // xskat bots.
        botTable("XSkat", "assign", "xskat xskat");
        botTable("XSkat", "assign_xm", "xskat");
        botTable("XSkat", "assign_mm");
    }

    @Test
    void freeRoomCreatesAndJoinsWithEveryError() {
        Client c = login(), d = login();
        c.send("enter_room Free");
        c.expect("^entered_room Free free 1 ");
        d.send("enter_room Free");
        // Clients already in the room get a users add broadcast when another enters.
        c.expect("^room Free users add " + d.id + " ");
        c.send("room Free create / 3 public");
        // d, not seated, sees the new table broadcast; unnamed tables get ids .0, then .1 as
        // created.
        d.expect("^room Free tables add \\.0 3 0 ");
        c.expect("table \\.0 join");
        c.send("room Free create / 3 public pub1");
        // A named public table needs a password, so giving only the name is refused.
        c.expect("^error .*missing table password");
        c.send("room Free create / 3 public pub1 secret1");
        // With a password the named public table is created and broadcast to the room.
        d.expect("^room Free tables add pub1 3 1 ");
        c.send("room Free create / 3 private");
        c.expect("table \\.1 join");
        // a named private table gets a password that passes validPassword
        c.send("room Free create / 3 private priv1");
        c.expect("table priv1 join");
        // A table name may be used only once.
        c.send("room Free create / 3 private priv1");
        c.expect("^error .*already exists");
        c.send("room Free create / 5 public");
        // A table type of 5 is refused.
        c.expect("^error .*unknown table type");
        c.send("room Free create / 3 public x secret1");
        // The one-character name x is refused as too short.
        c.expect("^error .*at least 3 characters");

        // d's join is tried with no name, an unknown name, a private table, a wrong password, the
        // right one, and again once seated.
        d.send("room Free join");
        d.expect("^error .*missing table name");
        d.send("room Free join nosuch");
        d.expect("^error .*doesn''t exist");
        d.send("room Free join priv1");
        d.expect("^error .*table is private");
        d.send("room Free join pub1 wrong12");
        d.expect("^error .*wrong table password");
        d.send("room Free join pub1 secret1");
        d.expect("table pub1 join");
        d.send("room Free join pub1 secret1");
        d.expect("^error .*table full or already joined");

        // a running game
        Client e = login();
        e.send("enter_room Free");
        e.send("room Free join pub1 secret1");
        e.expect("table pub1 join");
        for (Client x : new Client[]{c, d, e}) {
            // Each client sends ready under its own id; the start line follows once all three
            // have.
            x.send("room Free table pub1 " + x.id + " ready");
        }
        e.expect("table pub1 start ");
        Client f = login();
        f.send("enter_room Free");
        f.send("room Free join pub1 secret1");
        // A join is refused once the game at pub1 has started.
        f.expect("^error .*game underway");

        // five tables at most
        c.send("room Free create / 3 public");
        c.expect("table \\S+ join");
        c.send("room Free create / 3 public");
        c.expect("^error .*already at 5 tables");
        // f's table would be c's sixth, so c's join is refused with a different message.
        f.send("room Free create / 3 public");
        String t = f.expect("table (\\S+) join").group(1);
        c.send("room Free join " + t);
        c.expect("^error .*maximum number of joined tables");
        // without a visibility word the table is public
        Client g = login();
        g.send("enter_room Free");
        // Only the seat count follows the slash.
        g.send("room Free create / 3");
        g.expect("table \\S+ join");
    }

    @Test
    void tournamentRoundIsPlayedToItsEnd() throws Exception {
        Client c = login(), d = login();
        c.send("enter_room Tour");
        d.send("enter_room Tour");
        d.expect("^entered_room Tour ");
        // The start time is ten minutes ahead of the wall clock.
        long start = System.currentTimeMillis() + 600_000;
        // Start minus 1,200,000 ms is ten minutes before now, so the schedule is refused.
        c.send("room Tour t_create tour1 " + c.id + " 1 1 1 1 " + (start - 1_200_000) + " 5 1 0 -1 0");
        c.expect("^error tour data error: scheduled in the past");
        // A non-numeric field makes the info string corrupt.
        c.send("room Tour t_create tour1 " + c.id + " 1 x");
        c.expect("^error corrupt");
        // The valid create is broadcast to d, who is also in the room.
        c.send("room Tour t_create tour1 " + c.id + " 1 1 1 1 " + start + " 5 1 0 -1 0");
        d.expect("tournament created tour1 " + c.id + " ");
        d.send("room Tour register");
        d.expect("^room Tour registered$");
        d.send("room Tour register");
        d.expect("^error player already registered");
        d.send("room Tour unregister");
        d.expect("^room Tour unregistered$");
        d.send("room Tour unregister");
        d.expect("^error player not registered");
        // d is not the creator, so cancelling is refused, and so is creating a tournament of its
        // own.
        d.send("room Tour t_cancel");
        d.expect("^error you don't have permission");
        d.send("room Tour t_create tour2 " + d.id + " 1 1 1 1 " + start + " 5 1 0 -1 0");
        d.expect("^error you don't have permission");

        // two rounds on a clock the test moves; the bot seats are named xskat:1 and xskat:2
        TournamentTest.Clock clock = new TournamentTest.Clock();
        // The test clock reads one second before the start.
        clock.now = start - 1000;
        TournamentRoom room = (TournamentRoom) room("Tour");
        // currentXSkatID is a static field of TournamentData, so setInt is given null and sets it
        // for every instance; it is made 1 under the mutex.
        java.lang.reflect.Field botId = TournamentData.class.getDeclaredField("currentXSkatID");
        botId.setAccessible(true);
        synchronized (server.getMutex()) {
            botId.setInt(null, 1);
            // The room's data is swapped for data parsed with the test clock; the third field, 2
            // here, is the round count.
            room.setData(TournamentData.fromInfoString(clock, new SReader("tour1 " + c.id + " 2 1 1 1 " + start + " 5 1 0 -1 0")));
        }
        c.send("room Tour register");
        c.expect("^room Tour registered$");
        // Before the start a tick must seat nobody within 100 ms.
        tick();
        assertTrue(c.quiet("table \\S+ join", 100));
        clock.now = start;
        tick();
        // At the start the tick seats c at a table whose id is tt followed by digits.
        String t = c.expect("table (tt\\d+) join").group(1);
        c.expect("state " + t + " 3 0 0 3 " + c.id + " " + c.id + " - 0 0 0 0 0 0 \\d+ xskat:\\d+ xskat:\\d+ ");
        playBlock(c, t);
        tick();
        // After the block's last game, a tick removes the table from the room.
        assertNull(table("Tour", t));

        // Round 2 seats by score, the higher bot first. Other tables take xskat bots, so that the
        // stand-in hands the first bot seat the bot named like the second seat, or the second
        // seat the bot named like the first.
        int[] botScore = new int[3];
        // Each bot's round-one score is recorded to decide which assign command e sends.
        for (TournamentPlayer p : room.tournament.getRegisteredPlayers()) {
            if (p.name.startsWith("xskat:")) botScore[Integer.parseInt(p.name.substring(6))] = p.score;
        }
        Client e = login();
        d.send("enter_room BotSkat");
        e.send("enter_room BotSkat");
        d.send("room BotSkat assign_xx");
        d.expect("table \\S+ join");
        e.send("room BotSkat assign_" + (botScore[1] > botScore[2] ? "xm" : "xx"));
        e.expect("table \\S+ join");
        // Round one lasts 5 minutes with a 1-minute break, so round two starts at start plus 6
        // minutes.
        clock.now = start + 6 * 60_000;
        tick();
        tick();
        String t2 = c.expect("table (tt\\d+) join").group(1);
        // Round two's table is full with c and two bots.
        assertEquals(3, table("Tour", t2).playersAtTableNum());
        playBlock(c, t2);
        // After round two, the room yells the final places.
        c.expect("^room Tour yell Tournament 1 place ");
        c.expect("^room Tour yell Tournament 3 place ");
        int sum = 0;
        for (TournamentPlayer p : room.tournament.getRegisteredPlayers()) sum += p.score;
        // At least one registered player ended with a nonzero score.
        assertNotEquals(0, sum);
    }

    // one block at a 3-seat table: three games, c's moves at random
    void playBlock(Client c, String t) {
        // rand is sent once before the three games and is not repeated per game.
        c.send("room Tour table " + t + " " + c.id + " rand");
        for (int g = 1; g <= 3; g++) {
            c.send("room Tour table " + t + " " + c.id + " ready");
            tick();
            // g counts 1, 2, 3 and must match the game number in each start line.
            c.expect("table " + t + " start " + g + " ");
            c.expect("table " + t + " end \\{");
        }
    }
}
