package net.milerel.client;

import static org.junit.jupiter.api.Assertions.*;

import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.milerel.common.EventHandler;
import net.milerel.common.EventMsg;
import net.milerel.common.MajorVersion;
import net.milerel.common.SimpleGame;
import net.milerel.common.SimpleState;
import net.milerel.common.Table;
import net.milerel.stubs.StandInServer;

/**
 * The ServiceClient against the stand-in server on a free loopback port.
 */
class ServiceClientTest {

    static StandInServer server;

    @BeforeAll
    static void startServer() throws Exception {
        server = new StandInServer();
        server.listen(0);
        server.startTicker();
        Thread t = new Thread(server::acceptLoop);
        t.setDaemon(true);
        t.start();
    }

    @AfterAll
    static void stopServer() throws Exception {
        server.close();
    }

    // one connection, its events in a queue; the handler runs on the reader thread
    static class Session implements EventHandler {
        final ServiceClient sc = new ServiceClient();
        final BlockingQueue<EventMsg> events = new LinkedBlockingQueue<>();
        // what the table's game looked like when each table event went out
        final List<String> snapshots = new ArrayList<>();
        Thread thread;
        volatile String result = "running";

        Session(int port) {
            thread = new Thread(() -> result = sc.connect(this, "127.0.0.1", port));
            thread.setDaemon(true);
            thread.start();
        }

        Session() {
            this(server.getPort());
        }

        public boolean handleEvent(EventMsg msg) {
            Table t = msg instanceof ServiceClient.TableStartMsg ? ((ServiceClient.TableStartMsg) msg).table
                    : msg instanceof ServiceClient.TablePlayMsg ? ((ServiceClient.TablePlayMsg) msg).table
                    : msg instanceof ServiceClient.TableEndMsg ? ((ServiceClient.TableEndMsg) msg).table : null;
            if (t != null) {
                SimpleGame g = t.getGame();
                snapshots.add(msg.getClass().getSimpleName() + " " + g.getMoveHist().size() + " " + g.isFinished() + " "
                        + Integer.bitCount(g.getHandInitial(0)) + Integer.bitCount(g.getHandInitial(1)) + Integer.bitCount(g.getHandInitial(2)));
            }
            events.add(msg);
            return true;
        }

        // the next event of class c, skipping others
        <T> T await(Class<T> c) throws InterruptedException {
            long end = System.currentTimeMillis() + 10000;
            while (true) {
                EventMsg m = events.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
                assertNotNull(m, "no " + c.getSimpleName());
                if (c.isInstance(m)) return c.cast(m);
            }
        }

        // as the app does: after the first pong
        ServiceClient.LoginOkMsg signIn(String id, String pw) throws InterruptedException {
            if (sc.pingNum() == 0) {
                await(ServiceClient.PingMsg.class);
            }
            sc.login(id, pw);
            return await(ServiceClient.LoginOkMsg.class);
        }

        String end() throws InterruptedException {
            sc.done();
            thread.join(5000);
            return result;
        }
    }

    @Test
    void connectsChecksVersionAndEndsOnDone() throws Exception {
        Session s = new Session();
        ServiceClient.LoginOkMsg ok = s.signIn("@", "@");
        assertTrue(s.sc.isSignedIn());
        assertEquals(ok.id, s.sc.getClientId());
        assertNull(s.end());
        assertFalse(s.sc.isSignedIn());

        // a server of another major version
        try (ServerSocket ss = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            Thread t = new Thread(() -> {
                try (Socket c = ss.accept()) {
                    new PrintWriter(c.getOutputStream(), true).println("version " + (MajorVersion.major + 1) + " 0");
                    c.getInputStream().read();
                } catch (Exception e) {
                }
            });
            t.setDaemon(true);
            t.start();
            assertEquals("_version_mismatch_error", new ServiceClient().connect(m -> true, "127.0.0.1", ss.getLocalPort()));
        }

        // nobody listening
        int port;
        try (ServerSocket ss = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = ss.getLocalPort();
        }
        String r = new ServiceClient().connect(m -> true, "127.0.0.1", port);
        assertNotNull(r);
        assertNotEquals("_version_mismatch_error", r);
    }

    @Test
    void signsInTemporaryThenStoredAndIsRefusedWrongPassword() throws Exception {
        Session s = new Session();
        ServiceClient.LoginOkMsg tmp = s.signIn("@", "@");
        assertNotEquals("@", tmp.id);
        assertNotEquals("@", tmp.password);
        s.end();

        s = new Session();
        ServiceClient.LoginOkMsg again = s.signIn(tmp.id, tmp.password);
        assertEquals(tmp.id, again.id);
        assertEquals(tmp.id, s.sc.getClientId());
        s.end();

        s = new Session();
        s.await(ServiceClient.PingMsg.class);
        s.sc.login(tmp.id, tmp.password + "x");
        ServiceClient.LoginErrorMsg err = s.await(ServiceClient.LoginErrorMsg.class);
        assertTrue(err.text.contains("wrong password"), err.text);
        assertFalse(s.sc.isSignedIn());
        s.end();
    }

    @Test
    void pingsAveragesRoundTripsAndTimesInactivity() throws Exception {
        Session s = new Session();
        ServiceClient.PingMsg p = s.await(ServiceClient.PingMsg.class);
        assertEquals(1, p.n);
        assertTrue(p.avgMs >= 0 && p.avgMs < 1000, "" + p.avgMs);
        assertEquals(1, s.sc.pingNum());
        assertEquals(p.avgMs, s.sc.pingAvgMs());

        // pings and sign-in are no user action, a sent line is
        s.signIn("@", "@");
        Thread.sleep(60);
        assertTrue(s.sc.inactiveTimeMs() >= 50);
        s.sc.send("news en 0");
        assertTrue(s.sc.inactiveTimeMs() < 50);
        s.end();
    }

    @Test
    void registersRetrievesAndChangesEmail() throws Exception {
        Session s = new Session();
        s.signIn("@", "@");
        String id = "u" + (System.nanoTime() % 1000000);
        s.sc.send("register " + id + " " + id + "@example.org en");
        ServiceClient.RegisteredMsg reg = s.await(ServiceClient.RegisteredMsg.class);
        assertEquals(id, reg.id);
        assertEquals(id + "@example.org", reg.email);

        s.sc.send("retrieve " + id + "@example.org en");
        ServiceClient.AccountsMsg acc = s.await(ServiceClient.AccountsMsg.class);
        assertEquals(id + "@example.org", acc.email);
        assertArrayEquals(new String[]{id}, acc.ids);
        assertArrayEquals(new String[]{reg.password}, acc.passwords);

        s.sc.send("email " + id + "@example.com en");
        assertEquals(id + "@example.com", s.await(ServiceClient.EmailChangedMsg.class).email);

        s.sc.send("news en 0");
        assertEquals(StandInServer.NEWS, s.await(ServiceClient.TextMsg.class).text);
        s.end();
    }

    @Test
    void entersRoomsAssignsAndLeavesTableAndRooms() throws Exception {
        Session s = new Session();
        String me = s.signIn("@", "@").id;
        s.sc.send("enter_room RushSkat");
        ServiceClient.RoomSummary rs = s.await(ServiceClient.RoomEnteredMsg.class).room.summary;
        assertEquals("RushSkat", rs.roomId);
        assertEquals("rush", rs.type);
        assertTrue(rs.occupancy >= 2 && rs.maxOccupancy == 100, rs.occupancy + "/" + rs.maxOccupancy);

        s.sc.send("room RushSkat assign");
        ServiceClient.TableJoinedMsg j = s.await(ServiceClient.TableJoinedMsg.class);
        assertEquals("RushSkat", j.roomId);
        ServiceClient.TableStateMsg st = s.await(ServiceClient.TableStateMsg.class);
        assertTrue(st.table.playerAtTableIndex(me) >= 0);
        assertEquals(j.tableId, st.table.getId());

        s.sc.send("room RushSkat table " + j.tableId + " " + me + " leave");
        ServiceClient.TableLeftMsg l = s.await(ServiceClient.TableLeftMsg.class);
        assertEquals(j.tableId, l.tableId);

        s.sc.send("enter_room BotSkat");
        assertEquals("BotSkat", s.await(ServiceClient.RoomEnteredMsg.class).room.summary.roomId);
        assertEquals(2, s.sc.id2RoomSummary.size());

        s.sc.send("leave_rooms");
        List<String> left = new ArrayList<>();
        left.add(s.await(ServiceClient.RoomLeftMsg.class).roomId);
        left.add(s.await(ServiceClient.RoomLeftMsg.class).roomId);
        assertTrue(left.contains("RushSkat") && left.contains("BotSkat"), "" + left);
        s.end();
    }

    @Test
    void playsWholeGameAtBotTable() throws Exception {
        Session s = new Session();
        String me = s.signIn("@", "@").id;
        s.sc.send("enter_room BotSkat");
        s.await(ServiceClient.RoomEnteredMsg.class);
        s.sc.send("room BotSkat assign_xx");
        String tid = s.await(ServiceClient.TableJoinedMsg.class).tableId;
        String cmd = "room BotSkat table " + tid + " " + me + " ";
        s.sc.send(cmd + "rand");
        s.sc.send(cmd + "ready");

        ServiceClient.TableStartMsg start = s.await(ServiceClient.TableStartMsg.class);
        assertEquals(me, start.player);
        ServiceClient.TableEndMsg end = s.await(ServiceClient.TableEndMsg.class);
        assertSame(start.table, end.table);

        // the deal came with the start, only my hand seen; each play line added one move to the
        // view; the end carries the full game with every hand as dealt
        int n = s.snapshots.size();
        assertEquals("TableStartMsg 1 false 1000", s.snapshots.get(0));
        for (int i = 1; i < n - 1; i++) {
            assertTrue(s.snapshots.get(i).startsWith("TablePlayMsg " + (i + 1) + " "), s.snapshots.toString());
        }
        assertTrue(s.snapshots.get(n - 2).contains(" true "), s.snapshots.toString());
        assertTrue(s.snapshots.get(n - 1).matches("TableEndMsg \\d+ true 101010"), s.snapshots.get(n - 1));
        assertEquals(1, end.table.getGameNum());

        ServiceClient.TableStateMsg st = s.await(ServiceClient.TableStateMsg.class);
        assertFalse(st.table.getInProgress());
        s.end();
    }

    @Test
    void relaysTableYell() throws Exception {
        Session s = new Session();
        String me = s.signIn("@", "@").id;
        s.sc.send("enter_room BotSkat");
        s.sc.send("room BotSkat assign_mm");
        String tid = s.await(ServiceClient.TableJoinedMsg.class).tableId;
        s.sc.send("room BotSkat table " + tid + " " + me + " yell hello all");
        ServiceClient.TableYellMsg y = s.await(ServiceClient.TableYellMsg.class);
        assertEquals(me, y.from);
        assertEquals("hello all", y.text);
        assertEquals("BotSkat", y.roomId);
        assertEquals(tid, y.table.getId());
        s.end();
    }

    @Test
    void handsOutServerErrors() throws Exception {
        Session s = new Session();
        s.await(ServiceClient.PingMsg.class);
        s.sc.send("enter_room RushSkat");
        assertTrue(s.await(ServiceClient.ErrorMsg.class).text.contains("log in"));
        s.signIn("@", "@");
        s.sc.send("bogus");
        assertTrue(s.await(ServiceClient.ErrorMsg.class).text.contains("unknown command"));
        s.sc.send("enter_room BotSkat");
        s.await(ServiceClient.RoomEnteredMsg.class);
        s.sc.send("room BotSkat assign_xx");
        s.await(ServiceClient.TableJoinedMsg.class);
        s.sc.send("room BotSkat assign_xx");
        assertTrue(s.await(ServiceClient.ErrorMsg.class).text.contains("playing already"));
        s.end();
    }

    // table lines parsed as they come, without a server
    @Test
    void keepsHiddenCardsHiddenAndDropsRefusedMoves() {
        ServiceClient sc = new ServiceClient();
        sc.parse("login_ok me pw");
        assertTrue(sc.parse("room R table T join") instanceof ServiceClient.TableJoinedMsg);
        ServiceClient.TableStateMsg st = (ServiceClient.TableStateMsg) sc.parse("room R table T state T 3 0 0 3"
                + " me me - 0 0 0 0 0 1 0 b b - 0 0 0 0 0 1 0 c c - 0 0 0 0 0 1 0 0 1 2 90000 90000 90000 1 me 0 0 0");
        assertEquals(List.of("me"), st.joined);

        SimpleGame world = new SimpleGame();
        world.makeMove(SimpleGame.WORLD, SimpleGame.randomDeal(new java.util.Random(1)), null);
        ServiceClient.TableStartMsg start = (ServiceClient.TableStartMsg) sc.parse("room R table T start 1 7 0 1 2 me b c"
                + " 90000 90000 90000 4:" + world.moveSeenBy(0, 0));
        SimpleGame g = start.table.getGame();
        SimpleState s0 = g.getCurrentState();
        assertEquals(world.getCurrentState().getHand(0), s0.getHand(0));
        assertEquals(0, s0.getHand(1));
        assertEquals(0, s0.getHand(2));
        assertEquals(10, s0.numCards(1));
        assertFalse(s0.getSkat0().isKnown());

        // rearhand may not bid before middlehand: no event, the view keeps its moves
        assertNull(sc.parse("room R table T play 2 18 90000 90000 90000"));
        assertEquals(1, g.getMoveHist().size());
        assertNotNull(sc.parse("room R table T play 1 18 90000 90000 90000"));
        assertEquals(2, start.table.getGame().getMoveHist().size());
        assertEquals(0, start.table.getGame().getCurrentState().getHand(1));
    }
}
