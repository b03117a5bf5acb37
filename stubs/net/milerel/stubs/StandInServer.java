/*
 * STAND-IN, not the real game server: a plain server for development and tests that hosts the
 * project's own rooms and tables (net.milerel.common) on 127.0.0.1, so that the client and the
 * rooms can run here. Accounts live in memory, bots are simple in-process players, no mail is
 * sent and nothing is written to disk.
 *
 * Usage: java net.milerel.stubs.StandInServer [port]   (port 7102 unless given)
 */
package net.milerel.stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.milerel.common.BetterRNG;
import net.milerel.common.BotSkatRoom;
import net.milerel.common.ClientData;
import net.milerel.common.FreeStyleRoom;
import net.milerel.common.MajorVersion;
import net.milerel.common.MinorVersion;
import net.milerel.common.Misc;
import net.milerel.common.MiscSrv;
import net.milerel.common.Room;
import net.milerel.common.RoomCallbacks;
import net.milerel.common.RushSkatRoom;
import net.milerel.common.SReader;
import net.milerel.common.SimpleGame;
import net.milerel.common.Table;
import net.milerel.common.TournamentRoom;
import net.milerel.common.XSkatRoom;

public class StandInServer implements RoomCallbacks {

    public static final int DEFAULT_PORT = 7102;
    public static final String NEWS = "Welcome to the MileRel stand-in server.";

    final Object mutex = new Object();
    final Random random = new Random();
    public final Map<String, Room> rooms = new LinkedHashMap<>();

    static class Account {
        String pw, email, lang = "en";
    }

    final Map<String, Account> accounts = new HashMap<>();
    final Map<String, Conn> online = new HashMap<>();
    final Map<String, ClientData> clientData = new HashMap<>();
    final Map<String, StandInBot> bots = new LinkedHashMap<>();
    final Map<String, Integer> nextBot = new HashMap<>();
    // bot commands, run after the line that caused them
    final List<String[]> pending = new ArrayList<>();
    public long gameIds = 0, seriesIds = 0, savedGames = 0, savedTables = 0, archived = 0;
    static int tempCount = 0;
    ServerSocket serverSocket;

    public StandInServer() {
        BetterRNG rng = new BetterRNG(random.nextLong(), random.nextLong());
        rooms.put("RushSkat", new RushSkatRoom(this, "RushSkat", 100, rng));
        rooms.put("BotSkat", new BotSkatRoom(this, "BotSkat", 100, rng));
        rooms.put("XSkat", new XSkatRoom(this, "XSkat", 100, rng));
        rooms.put("Free", new FreeStyleRoom(this, "Free", 100, rng));
        rooms.put("Tour", new TournamentRoom(this, "Tour", 100, rng));
        for (String g : new String[]{"xskat", "kermit", "zoot", "theCount"}) {
            for (int i = 1; i <= (g.equals("xskat") ? 6 : 2); i++) {
                String id = g + ":" + i;
                bots.put(id, new StandInBot(this, id));
            }
        }
        // RushSkat fills seats with bots only while one is in the room
        rooms.get("RushSkat").enter("xskat:1", false);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        StandInServer s = new StandInServer();
        s.listen(port);
        Misc.msg("stand-in server listening on 127.0.0.1:" + s.getPort());
        s.startTicker();
        s.acceptLoop();
    }

    public void listen(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket s = serverSocket.accept();
                new Conn(s).start();
            } catch (IOException e) {
                if (!serverSocket.isClosed()) Misc.err("accept: " + e);
            }
        }
    }

    public void startTicker() {
        Thread t = new Thread(new Runnable() {
            public void run() {
                while (!serverSocket.isClosed()) {
                    Misc.sleep(1000);
                    tick();
                }
            }
        }, "stand-in ticker");
        t.setDaemon(true);
        t.start();
    }

    public void close() throws IOException {
        serverSocket.close();
        synchronized (mutex) {
            for (Conn c : online.values()) c.close();
        }
    }

    // once a second: the rooms' clocks, then the bots press ready
    public void tick() {
        synchronized (mutex) {
            for (Room r : rooms.values()) {
                try {
                    r.checkTime();
                } catch (RuntimeException e) {
                    Misc.err("checkTime " + r.getId() + ": " + e);
                    e.printStackTrace();
                }
            }
            for (StandInBot b : bots.values()) b.tick();
            runPending();
        }
    }

    void runPending() {
        while (!pending.isEmpty()) {
            String[] p = pending.remove(0);
            handle(p[0], p[1]);
        }
    }

    // - - - - - - - - - - - - - - - - - - - connections - - - - - - - - - - - - - - - - - - -

    class Conn extends Thread {
        final Socket socket;
        PrintWriter out;
        String id = null;

        Conn(Socket s) {
            socket = s;
            setDaemon(true);
        }

        void write(String line) {
            out.print(line + "\n");
            out.flush();
        }

        void close() {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }

        @Override
        public void run() {
            try {
                out = new PrintWriter(socket.getOutputStream(), false, StandardCharsets.UTF_8);
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                write("version " + MajorVersion.major + " " + MinorVersion.minor);
                String line;
                while ((line = in.readLine()) != null) {
                    synchronized (mutex) {
                        line(this, line.trim());
                        runPending();
                    }
                }
            } catch (IOException e) {
                // connection lost
            }
            synchronized (mutex) {
                if (id != null && online.get(id) == this) {
                    online.remove(id);
                    for (Room r : rooms.values()) {
                        r.disconnectFromTables(id);
                        r.leave(id);
                    }
                }
                runPending();
            }
            close();
        }
    }

    void line(Conn c, String line) {
        SReader r = new SReader(line);
        String cmd = r.nextWord();
        if (cmd == null) return;
        if (cmd.equals("ping")) {
            c.write("pong " + r.rest());
        } else if (cmd.equals("login")) {
            login(c, r.nextWord(), r.nextWord());
        } else if (c.id == null) {
            c.write("error " + MiscSrv.i18n.jsonTr("please log in first"));
        } else {
            handle(c.id, line);
        }
    }

    void login(Conn c, String id, String pw) {
        if (MiscSrv.DEFAULT_ID.equals(id) && MiscSrv.DEFAULT_PW.equals(pw)) {
            do {
                id = "tmp" + (++tempCount);
            } while (accounts.containsKey(id));
            Account a = new Account();
            a.pw = newPassword();
            accounts.put(id, a);
            pw = a.pw;
        }
        Account a = id == null ? null : accounts.get(id);
        if (a == null || !a.pw.equals(pw)) {
            c.write("login_error " + MiscSrv.i18n.jsonTr("unknown user or wrong password"));
            return;
        }
        Conn old = online.get(id);
        if (old != null && old != c) {
            online.remove(id);
            old.close();
        }
        if (c.id != null && !c.id.equals(id)) {
            online.remove(c.id);
        }
        c.id = id;
        online.put(id, c);
        c.write("login_ok " + id + " " + pw);
        for (Room room : rooms.values()) {
            room.enterIfPlaying(id);
        }
    }

    String newPassword() {
        return String.valueOf(10000000 + random.nextInt(90000000));
    }

    // a command from a logged-in client or from a bot
    void handle(String id, String line) {
        SReader r = new SReader(line);
        String cmd = r.nextWord();
        String err = null;
        try {
            if (cmd.equals("register")) {
                err = register(id, r.nextWord(), r.nextWord(), r.nextWord());
            } else if (cmd.equals("retrieve")) {
                String email = r.nextWord();
                StringBuilder sb = new StringBuilder("accounts " + email);
                boolean found = false;
                for (Map.Entry<String, Account> e : accounts.entrySet()) {
                    if (email != null && email.equals(e.getValue().email)) {
                        sb.append(' ').append(e.getKey()).append(' ').append(e.getValue().pw);
                        found = true;
                    }
                }
                if (!found) {
                    err = MiscSrv.i18n.jsonTr("no account with email {0}", email);
                } else {
                    send(id, sb.toString());
                }
            } else if (cmd.equals("email")) {
                String email = r.nextWord();
                err = MiscSrv.validEmail(email);
                if (err == null) {
                    accounts.get(id).email = email;
                    send(id, "email_changed " + email);
                }
            } else if (cmd.equals("news")) {
                send(id, "msg " + NEWS);
            } else if (cmd.equals("enter_room")) {
                Room room = rooms.get(r.nextWord());
                if (room == null) {
                    err = MiscSrv.i18n.jsonTr("unknown room");
                } else if (!room.enter(id, false)) {
                    err = MiscSrv.i18n.jsonTr("you are in room {0} already", room.getId());
                }
            } else if (cmd.equals("leave_rooms")) {
                for (Room room : rooms.values()) {
                    if (room.isInRoom(id)) room.leave(id);
                }
            } else if (cmd.equals("room")) {
                String rid = r.nextWord();
                Room room = rooms.get(rid);
                if (room == null) {
                    err = MiscSrv.i18n.jsonTr("unknown room {0}", rid);
                } else {
                    err = room.execInService(id, r);
                }
            } else {
                err = MiscSrv.i18n.jsonTr("unknown command : {0}", cmd);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            err = e.getMessage() == null ? e.toString() : e.getMessage();
        }
        if (err != null) {
            send(id, "error " + err);
        }
    }

    String register(String id, String newId, String email, String lang) {
        String err = MiscSrv.validId(newId);
        if (err == null) err = MiscSrv.validEmail(email);
        if (err != null) return err;
        if (accounts.containsKey(newId) || bots.containsKey(newId)) {
            return MiscSrv.i18n.jsonTr("ID {0} is taken", newId);
        }
        Account a = new Account();
        a.pw = newPassword();
        a.email = email;
        if (lang != null) a.lang = lang;
        accounts.put(newId, a);
        send(id, "registered " + newId + " " + a.pw + " " + email);
        return null;
    }

    // - - - - - - - - - - - - - - - - - - - RoomCallbacks - - - - - - - - - - - - - - - - - - -

    @Override
    public void send(String client, String msg) {
        StandInBot b = bots.get(client);
        if (b != null) {
            if (msg.startsWith("error ")) Misc.msg(client + ": " + msg);
            b.receive(msg);
            return;
        }
        Conn c = online.get(client);
        if (c != null) c.write(msg);
    }

    // a bot's command, run once the current line is done
    void botCommand(String bot, String line) {
        pending.add(new String[]{bot, line});
    }

    @Override
    public void fillInGameData(SimpleGame sg) {
        sg.setPlace("stand-in");
        sg.setDateTime(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
    }

    // null for a client that is not connected
    @Override
    public ClientData getClientData(String client, boolean connected) {
        if (client == null || !online.containsKey(client) && !bots.containsKey(client)) return null;
        ClientData cd = clientData.get(client);
        if (cd == null) {
            Account a = accounts.get(client);
            cd = new ClientData(client, a == null ? "en" : a.lang);
            clientData.put(client, cd);
        }
        return cd;
    }

    // the bots of the group take turns; one that plays at maxPlayCount tables of the room is skipped
    @Override
    public String clientToInvite(String invPlayer, Room room, int maxPlayCount) {
        String group = Misc.groupName(invPlayer);
        List<String> ids = new ArrayList<>();
        for (String b : bots.keySet()) {
            if (Misc.groupName(b).equals(group)) ids.add(b);
        }
        int start = nextBot.getOrDefault(group, 0);
        for (int k = 0; k < ids.size(); k++) {
            String b = ids.get((start + k) % ids.size());
            if (room.playingOnTableCount(b) < maxPlayCount) {
                nextBot.put(group, start + k + 1);
                if (!room.isInRoom(b)) room.enter(b, false);
                return b;
            }
        }
        return null;
    }

    @Override
    public boolean communicationAllowed(String client) {
        for (Room r : rooms.values()) {
            if (!r.communicationAllowed(client)) return false;
        }
        return true;
    }

    @Override
    public long saveGame(SimpleGame sg) {
        return ++savedGames;
    }

    @Override
    public void saveTable(String tableId, StringBuffer sb) {
        savedTables++;
    }

    @Override
    public String archive(Table table, StringBuffer sb) {
        archived++;
        return null;
    }

    @Override
    public long nextGameId() {
        return ++gameIds;
    }

    @Override
    public long nextSeriesId() {
        return ++seriesIds;
    }

    @Override
    public boolean isShuttingDown() {
        return false;
    }

    @Override
    public Object getMutex() {
        return mutex;
    }
}
