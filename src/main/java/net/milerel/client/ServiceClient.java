/*
 * Runs one line-based text session with the game server and turns each incoming line into an
 * EventMsg for an EventHandler. connect() opens the socket and checks the server's first line,
 * "version <major>". It then starts a daemon thread that sends "ping <millis>" every few seconds
 * and reads lines on the calling thread until the stream ends or fails. Each line goes through
 * parse() and, for "room ... table" lines, through tableLine(). Outgoing lines all pass through
 * the synchronized write(), which the pinger, send() and login() share, so lines from different
 * threads never interleave. The room summaries and client-side tables are updated as lines are
 * read, before the matching event is handed on.
 */
package net.milerel.client;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

import net.milerel.common.EventHandler;
import net.milerel.common.EventMsg;
import net.milerel.common.MajorVersion;
import net.milerel.common.Misc;
import net.milerel.common.SReader;
import net.milerel.common.Table;

/**
 * The connection to the game server: one line per message. connect() runs a whole session on the
 * calling thread and hands every server line to the EventHandler as one of the nested events.
 */
public class ServiceClient {

    /**
     * The pinger sleeps this long between pings; each pong that comes back feeds the running
     * average in parse().
     */
    static final int PING_INTERVAL_MS = 5000;
    /**
     * Passed to Socket.connect, so a host that does not answer makes connect() return an error
     * text after ten seconds.
     */
    static final int CONNECT_TIMEOUT_MS = 10000;

    // rooms seen in entered_room lines, read by the lobby on the render thread
    public final Map<String, RoomSummary> id2RoomSummary = new ConcurrentSkipListMap<>();

    // client-side tables by "roomId tableId", touched by the reader only
    final Map<String, Table> tables = new HashMap<>();

    /**
     * Replaced on every connect() call under the lock, so done() closes whichever socket the
     * current session uses.
     */
    private Socket socket;
    /**
     * Non-null only while a session has its stream open; write() drops lines before connect()
     * creates it and after its finally clears it.
     */
    private PrintWriter out;
    /**
     * Set by done() before it closes the socket, so the exception or end of stream that follows is
     * reported as a normal end (null), not as an error text.
     */
    private volatile boolean closing;
    /**
     * Written by the reader thread on login_ok and login_error and cleared when the session ends;
     * volatile so isSignedIn() on other threads sees the change.
     */
    private volatile boolean signedIn;
    /**
     * The id from the last login_ok, kept across connections; passed to Table.viewerUpdate and
     * into TableStartMsg.
     */
    private volatile String clientId;
    /**
     * Updated only by send(), not by the pinger's or login()'s writes, so inactiveTimeMs()
     * measures time since the last send() call.
     */
    private volatile long lastSendMs = System.currentTimeMillis();
    /**
     * Pong count and summed round trips of the current connection; connect() resets them, after
     * which only the reader thread changes them.
     */
    private int pingNum;
    private long pingSumMs;

    /**
     * Filled from an entered_room line and stored in id2RoomSummary; the same object is wrapped in
     * the RoomEnteredMsg.
     */
    public static class RoomSummary {
        public String roomId, type;
        public int maxOccupancy, occupancy, tableNumber;
    }

    public static class EnteredRoom {
        public RoomSummary summary;
    }

    public static class RoomEnteredMsg extends EventMsg {
        public EnteredRoom room;
        public RoomEnteredMsg(EnteredRoom room) { this.room = room; }
    }

    public static class RoomLeftMsg extends EventMsg {
    }

    public static class TableJoinedMsg extends EventMsg {
        public String roomId, tableId;
        public TableJoinedMsg(String roomId, String tableId) { this.roomId = roomId; this.tableId = tableId; }
    }

    public static class TableLeftMsg extends EventMsg {
        public String roomId;
        public TableLeftMsg(String roomId) { this.roomId = roomId; }
    }

    /**
     * The four lists are the table's own list objects, not copies, so any in-place change to the
     * table's lists shows through this event.
     */
    public static class TableStateMsg extends EventMsg {
        public String roomId;
        public Table table;
        public List<String> joined, reconnected, disconnected, left;
        public TableStateMsg(String roomId, Table table) {
            this.roomId = roomId;
            this.table = table;
            joined = table.joined;
            reconnected = table.reconnected;
            disconnected = table.disconnected;
            left = table.left;
        }
    }

    public static class TableYellMsg extends EventMsg {
        public String roomId, from, text;
        public TableYellMsg(String roomId, String from, String text) { this.roomId = roomId; this.from = from; this.text = text; }
    }

    /**
     * player is the clientId at the moment the start line was parsed.
     */
    public static class TableStartMsg extends EventMsg {
        public String roomId, player;
        public Table table;
        public TableStartMsg(String roomId, Table table, String player) { this.roomId = roomId; this.table = table; this.player = player; }
    }

    // the move is in the client-side table the game screen holds
    public static class TablePlayMsg extends EventMsg {
    }

    public static class TableEndMsg extends EventMsg {
        public String roomId;
        public Table table;
        public TableEndMsg(String roomId, Table table) { this.roomId = roomId; this.table = table; }
    }

    public static class LoginOkMsg extends EventMsg {
        public String id, password;
        public LoginOkMsg(String id, String password) { this.id = id; this.password = password; }
    }

    public static class LoginErrorMsg extends EventMsg {
        public String text;
        public LoginErrorMsg(String text) { this.text = text; }
    }

    public static class RegisteredMsg extends EventMsg {
        public String id, password, email;
        public RegisteredMsg(String id, String password, String email) { this.id = id; this.password = password; this.email = email; }
    }

    /**
     * ids and passwords are parallel arrays: passwords[i] was read right after ids[i] on the
     * accounts line.
     */
    public static class AccountsMsg extends EventMsg {
        public String email;
        public String[] ids, passwords;
        public AccountsMsg(String email, String[] ids, String[] passwords) { this.email = email; this.ids = ids; this.passwords = passwords; }
    }

    public static class EmailChangedMsg extends EventMsg {
        public String email;
        public EmailChangedMsg(String email) { this.email = email; }
    }

    // a "msg" line
    public static class TextMsg extends EventMsg {
        public String text;
        public TextMsg(String text) { this.text = text; }
    }

    // an "error" line
    public static class ErrorMsg extends EventMsg {
        public String text;
        public ErrorMsg(String text) { this.text = text; }
    }

    /**
     * n counts the pongs of this connection and avgMs is their mean round trip; PingMsg(0, 0)
     * marks the end of a connection.
     */
    public static class PingMsg extends EventMsg {
        public int n;
        public long avgMs;
        public PingMsg(int n, long avgMs) { this.n = n; this.avgMs = avgMs; }
    }

    /**
     * One whole connection: returns "_version_mismatch_error" when the server's major version
     * differs, null when the connection ends normally or through done(), else an error text.
     */
    public String connect(EventHandler handler, String host, int port) {
        // A fresh socket per call; storing it under the lock lets done() close it from another
        // thread while connect() is blocked connecting or reading.
        Socket s = new Socket();
        synchronized (this) {
            socket = s;
            closing = false;
            signedIn = false;
            pingNum = 0;
            pingSumMs = 0;
            lastSendMs = System.currentTimeMillis();
        }
        // Tables left from an earlier connection are dropped before any new line is read.
        tables.clear();
        Thread pinger = null;
        try {
            s.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            // out is assigned under the same lock write() holds, so a concurrent ping or send sees
            // either no writer or a complete one.
            synchronized (this) {
                out = new PrintWriter(new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8));
            }

            // The second word must equal MajorVersion.major written in decimal; any other first
            // line ends the session before the pinger exists.
            String line = in.readLine();
            if (line == null) {
                // A stream that ends at once counts as a normal end only if done() was called.
                return closing ? null : "connection closed before version";
            }
            SReader r = new SReader(line);
            if (!"version".equals(r.nextWord())) {
                return "no version from server: " + line;
            }
            String major = r.nextWord();
            if (!String.valueOf(MajorVersion.major).equals(major)) {
                return "_version_mismatch_error";
            }

            // Started only after the version check, so a rejected server gets no pings; the
            // interrupt from finally ends the loop at its next sleep.
            pinger = new Thread(new Runnable() {
                public void run() {
                    try {
                        while (true) {
                            write("ping " + System.currentTimeMillis());
                            Thread.sleep(PING_INTERVAL_MS);
                        }
                    } catch (InterruptedException e) {
                    }
                }
            });
            pinger.setDaemon(true);
            pinger.start();

            // Events are handled on this thread one line at a time, so a slow handler holds back
            // reading the following lines.
            while ((line = in.readLine()) != null) {
                EventMsg ev = parse(line);
                if (ev != null) {
                    handler.handleEvent(ev);
                }
            }
            return null;
        } catch (Exception e) {
            // Closing the socket in done() makes the blocked readLine throw; closing turns that
            // into a null result.
            return closing ? null : e.toString();
        } finally {
            // Runs on every return above as well, including the version errors, so the streams are
            // cleared and the handler gets the final PingMsg each time.
            if (pinger != null) {
                pinger.interrupt();
            }
            synchronized (this) {
                signedIn = false;
                // Clearing out before closing makes any later write() from the pinger or the user
                // interface do nothing.
                out = null;
                try {
                    s.close();
                } catch (Exception e) {
                }
            }
            // no round trip measured until the next connection's first pong
            handler.handleEvent(new PingMsg(0, 0));
        }
    }

    // turns one server line into its event; null for lines that need none
    EventMsg parse(String line) {
        SReader r = new SReader(line);
        String cmd = r.nextWord();
        // A line with no words produces no event.
        if (cmd == null) {
            return null;
        }
        switch (cmd) {
            case "login_ok": {
                String id = r.nextWord(), pw = r.nextWord();
                // clientId is set here, before any later table line passes it to tableLine().
                clientId = id;
                signedIn = true;
                return new LoginOkMsg(id, pw);
            }
            case "login_error":
                signedIn = false;
                return new LoginErrorMsg(r.rest());
            case "pong":
                // The server echoes the millis the pinger sent, so this difference is one round
                // trip. Pongs of 40 ms and 60 ms give pingSumMs 100, pingNum 2 and avgMs 50.
                pingSumMs += System.currentTimeMillis() - Long.parseLong(r.nextWord());
                ++pingNum;
                return new PingMsg(pingNum, pingSumMs / pingNum);
            case "registered":
                return new RegisteredMsg(r.nextWord(), r.nextWord(), r.nextWord());
            case "accounts": {
                // After the email the words come in id/password pairs until nextWord() returns
                // null.
                String email = r.nextWord();
                List<String> ids = new ArrayList<>(), pws = new ArrayList<>();
                String id;
                while ((id = r.nextWord()) != null) {
                    ids.add(id);
                    pws.add(r.nextWord());
                }
                return new AccountsMsg(email, ids.toArray(new String[0]), pws.toArray(new String[0]));
            }
            case "email_changed":
                return new EmailChangedMsg(r.nextWord());
            case "msg":
                return new TextMsg(r.rest());
            case "error":
                return new ErrorMsg(r.rest());
            case "entered_room": {
                // Reads roomId and type, skips one word, then reads max occupancy, occupancy and
                // table number; a later line for the same room replaces the summary.
                RoomSummary rs = new RoomSummary();
                rs.roomId = r.nextWord();
                rs.type = r.nextWord();
                r.nextWord();
                rs.maxOccupancy = r.nextInt();
                rs.occupancy = r.nextInt();
                rs.tableNumber = r.nextInt();
                id2RoomSummary.put(rs.roomId, rs);
                EnteredRoom er = new EnteredRoom();
                er.summary = rs;
                return new RoomEnteredMsg(er);
            }
            case "left_room": {
                String roomId = r.nextWord();
                // Drops this room's client-side tables; the trailing space in the prefix keeps
                // room "r1" from matching keys of room "r10".
                Iterator<String> keys = tables.keySet().iterator();
                while (keys.hasNext()) {
                    if (keys.next().startsWith(roomId + " ")) keys.remove();
                }
                return new RoomLeftMsg();
            }
            case "room": {
                // Only "room <id> table ..." lines produce events; other room lines are ignored
                // without the unhandled-line log.
                String roomId = r.nextWord();
                if ("table".equals(r.nextWord())) {
                    return tableLine(roomId, r.nextWord(), r);
                }
                return null;
            }
        }
        // Unknown commands end up here; they are logged and produce no event.
        Misc.msg("unhandled server line: " + line);
        return null;
    }

    // "room <roomId> table <tableId> <kind> <rest>"; the client-side table is updated before its event goes out
    EventMsg tableLine(String roomId, String tableId, SReader r) {
        String kind = r.nextWord();
        String key = roomId + " " + tableId;
        // join starts an empty client-side table, replacing any the key already had.
        if ("join".equals(kind)) {
            tables.put(key, new Table(null));
            return new TableJoinedMsg(roomId, tableId);
        }
        // left forgets the table; the event carries only the room id.
        if ("left".equals(kind)) {
            tables.remove(key);
            return new TableLeftMsg(roomId);
        }
        // yell passes the sender and the rest of the text through without touching any table.
        if ("yell".equals(kind)) {
            String from = r.nextWord();
            return new TableYellMsg(roomId, from, r.rest());
        }
        // Every other kind updates the table; one is created on demand, so an update for a table
        // with no join line seen still has a table to go into.
        Table table = tables.get(key);
        if (table == null) {
            table = new Table(null);
            tables.put(key, table);
        }
        // The kind is put back in front of the rest of the line, so viewerUpdate receives the
        // whole update, such as "play CJ".
        String err = table.viewerUpdate(clientId, kind + " " + r.rest());
        // A rejected update is logged and produces no event.
        if (err != null) {
            Misc.err("table " + key + " " + kind + ": " + err);
            return null;
        }
        // Kinds other than these four still reach viewerUpdate but produce no event.
        switch (kind) {
            case "state":
                return new TableStateMsg(roomId, table);
            case "start":
                return new TableStartMsg(roomId, table, clientId);
            case "play":
                return new TablePlayMsg();
            case "end":
                return new TableEndMsg(roomId, table);
        }
        return null;
    }

    /**
     * Synchronized with connect() and done() on this object; print and flush run together, so each
     * line leaves whole. Lines written while out is null are dropped without notice.
     */
    private synchronized void write(String line) {
        if (out != null) {
            out.print(line + "\n");
            out.flush();
        }
    }

    public void send(String line) {
        // Only this path updates the inactivity time; pings and login() call write() directly.
        lastSendMs = System.currentTimeMillis();
        write(line);
    }

    public void login(String id, String pw) {
        // signedIn does not change here; it changes only when login_ok or login_error comes back.
        write("login " + id + " " + pw);
    }

    // closes the connection, so connect() returns
    public synchronized void done() {
        // closing must be set before the close, because connect() reads it once the close wakes
        // its blocked call.
        closing = true;
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (Exception e) {
        }
    }

    public long inactiveTimeMs() {
        // Time since the last send() call; pings and logins do not count.
        return System.currentTimeMillis() - lastSendMs;
    }

    public boolean isSignedIn() {
        return signedIn;
    }

    public String getClientId() {
        return clientId;
    }
}
