/*
 * Starts a fresh server for each test on a loopback port the system picks, with its accept loop on
 * a daemon thread and no ticker of its own. Tests get helpers to log clients in, tick the server,
 * look up rooms and tables, and move a table's clock. Each Client owns a socket, a reader thread
 * that queues every incoming line, and a seen list. expect and quiet take lines from that queue in
 * order, so a line used up while looking for one pattern cannot be matched by a later call.
 * Clients made through connect are closed after each test, before the server.
 */
package net.milerel.common;

import net.milerel.stubs.StandInServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

import static org.junit.jupiter.api.Assertions.fail;

/**
 * For each test a stand-in server on a free loopback port, without its ticker: a test calls
 * tick() itself. Clients speak plain lines to it.
 */
abstract class StandInHarness {

    StandInServer server;
    final List<Client> clients = new ArrayList<>();

    @BeforeEach
    void startServer() throws IOException {
        server = new StandInServer();
        // Port 0 lets the system choose a free port; connect reads it back with getPort.
        server.listen(0);
        Thread t = new Thread(server::acceptLoop);
        // As a daemon, the accept thread cannot keep the JVM running after the tests.
        t.setDaemon(true);
        t.start();
    }

    @AfterEach
    void stopServer() throws IOException {
        for (Client c : clients) c.close();
        server.close();
    }

    Client login() {
        Client c = connect();
        // login_ok carries the id and password, which are kept on the Client so a later connection
        // can log in again as the same user.
        c.send("login @ @");
        Matcher m = c.expect("^login_ok (\\S+) (\\S+)$");
        c.id = m.group(1);
        c.pw = m.group(2);
        return c;
    }

    Client connect() {
        try {
            Client c = new Client(server.getPort());
            clients.add(c);
            // The version line sent on connect is consumed here, so tests start after it.
            c.expect("^version ");
            return c;
        } catch (IOException e) {
            // fail always throws; its generic return type lets this line serve as the method's
            // return.
            return fail(e);
        }
    }

    void tick() {
        server.tick();
    }

    Room room(String id) {
        return server.rooms.get(id);
    }

    Table table(String room, String id) {
        // The lookup is made under the mutex, but the returned Table is used by callers
        // afterwards.
        synchronized (server.getMutex()) {
            return room(room).id2Table.get(id);
        }
    }

    // sets a table's clock ms ahead of now
    void ahead(Table t, long ms) {
        // The clock is fixed at now plus ms and does not advance until it is replaced.
        TournamentTest.Clock c = new TournamentTest.Clock();
        c.now = System.currentTimeMillis() + ms;
        synchronized (server.getMutex()) {
            t.timeProvider = c;
        }
    }

    static class Client {
        final Socket socket;
        final PrintWriter out;
        final BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        final List<String> seen = new ArrayList<>();
        String id, pw;

        Client(int port) throws IOException {
            socket = new Socket("127.0.0.1", port);
            // The writer is built with UTF-8 to match the reader below.
            out = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8);
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            Thread t = new Thread(() -> {
                try {
                    String l;
                    while ((l = in.readLine()) != null) lines.add(l);
                } catch (IOException e) {
                    // closed
                }
            });
            t.setDaemon(true);
            t.start();
        }

        void send(String line) {
            // print with an explicit \n gives a LF line end on every platform, which println does
            // not.
            out.print(line + "\n");
            out.flush();
        }

        // the next line matching the pattern (find); the lines before it are in seen
        Matcher expect(String regex) {
            Pattern p = Pattern.compile(regex);
            // The 5-second limit covers the whole search, not each line.
            long end = System.currentTimeMillis() + 5000;
            try {
                while (System.currentTimeMillis() < end) {
                    String l = lines.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
                    // poll returns null once the remaining time is used up.
                    if (l == null) break;
                    seen.add(l);
                    Matcher m = p.matcher(l);
                    if (m.find()) return m;
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // The failure lists at most the last 12 lines read.
            fail(id + ": no line like " + regex + " in " + seen.subList(Math.max(0, seen.size() - 12), seen.size()));
            return null;
        }

        // true if no such line comes within ms
        boolean quiet(String regex, long ms) throws InterruptedException {
            Pattern p = Pattern.compile(regex);
            long end = System.currentTimeMillis() + ms;
            String l;
            // Math.max keeps the wait at least 1 ms, so a line already queued is still read after
            // the deadline; the check below stops after one such line.
            while ((l = lines.poll(Math.max(1, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS)) != null) {
                seen.add(l);
                if (p.matcher(l).find()) return false;
                if (System.currentTimeMillis() >= end) break;
            }
            return true;
        }

        void close() throws IOException {
            socket.close();
        }
    }
}
