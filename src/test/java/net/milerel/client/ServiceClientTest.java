package net.milerel.client;

import static org.junit.jupiter.api.Assertions.*;

import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import net.milerel.common.EventMsg;
import net.milerel.common.MajorVersion;
import net.milerel.common.SimpleGame;
import net.milerel.common.SimpleState;
import net.milerel.stubs.StandInServer;

/**
 * What the app's own tests can't show of the ServiceClient: the connection's ends, the ping timing
 * the ticker relies on, and table lines the view refuses.
 */
class ServiceClientTest {

    // connect returns (the connect loop then shows its dialog) for another major version and
    // for a server that isn't there
    @Test
    void connectReturnsOnVersionMismatchAndUnreachableServer() throws Exception {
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

        int port;
        try (ServerSocket ss = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = ss.getLocalPort();
        }
        String r = new ServiceClient().connect(m -> true, "127.0.0.1", port);
        assertNotNull(r);
        assertNotEquals("_version_mismatch_error", r);
    }

    // pings are counted and averaged but are no user action, or the ticker would never
    // drop an idle connection; a sent line is
    @Test
    void pingsAreNoUserAction() throws Exception {
        StandInServer server = new StandInServer();
        server.listen(0);
        Thread accept = new Thread(server::acceptLoop);
        accept.setDaemon(true);
        accept.start();
        ServiceClient sc = new ServiceClient();
        BlockingQueue<EventMsg> events = new LinkedBlockingQueue<>();
        Thread t = new Thread(() -> sc.connect(events::add, "127.0.0.1", server.getPort()));
        t.setDaemon(true);
        t.start();
        try {
            for (int n = 1; n <= 2; n++) {
                ServiceClient.PingMsg p = (ServiceClient.PingMsg) events.poll(ServiceClient.PING_INTERVAL_MS + 5000, TimeUnit.MILLISECONDS);
                assertEquals(n, p.n);
                assertTrue(p.avgMs < 1000);
            }
            assertTrue(sc.inactiveTimeMs() >= ServiceClient.PING_INTERVAL_MS, "" + sc.inactiveTimeMs());
            sc.send("news en 0");
            assertTrue(sc.inactiveTimeMs() < 1000);
        } finally {
            sc.done();
            t.join(5000);
            server.close();
        }
    }

    // the table follows the signed-in user's view; a line that view refuses gives no event
    @Test
    void tableLinesFollowTheSignedInView() {
        ServiceClient sc = new ServiceClient();
        sc.parse("login_ok me pw");
        assertTrue(sc.parse("room R table T join") instanceof ServiceClient.TableJoinedMsg);
        SimpleGame world = new SimpleGame();
        world.makeMove(SimpleGame.WORLD, SimpleGame.randomDeal(new java.util.Random(1)), null);
        ServiceClient.TableStartMsg start = (ServiceClient.TableStartMsg) sc.parse("room R table T start 1 7 0 1 2 me b c"
                + " 90000 90000 90000 4:" + world.moveSeenBy(0, 0));
        assertEquals("me", start.player);
        SimpleGame g = start.table.getGame();
        SimpleState s0 = g.getCurrentState();
        assertEquals(world.getCurrentState().getHand(0), s0.getHand(0));
        assertEquals(0, s0.getHand(1));

        // rearhand may not bid before middlehand
        assertNull(sc.parse("room R table T play 2 18 90000 90000 90000"));
        assertEquals(1, g.getMoveHist().size());
        assertTrue(sc.parse("room R table T play 1 18 90000 90000 90000") instanceof ServiceClient.TablePlayMsg);
        assertEquals(2, start.table.getGame().getMoveHist().size());
    }
}
