/*
 * Abstract room that tracks the clients present and the tables created in it, sends outgoing text
 * through its RoomCallbacks host, and acts as the TableCallbacks of its tables, mostly by
 * forwarding to that host. Client commands arrive through execInService, which requires the sender
 * to be in the room, refreshes the sender's activity stamp and dispatches on the first word
 * through the table returned by getSvcCmds, which subclasses can override. The host calls
 * checkTime so each table runs its timers and tables that are empty, idle or finished are dropped.
 */
package net.milerel.common;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TreeMap;

public abstract class Room implements TableCallbacks {

    final static boolean THREAD_TEST = false;

    final static long ROOM_INACTIVE_SECS = 5 * 60;
    /**
     * Thresholds compared with Table.notTouchedTime() in cleanUpTables; tournament tables get the
     * longer limit of 120*60 = 7200.
     */
    final static long TABLE_INACTIVE_SECS = 2 * 60;
    final static long TOUR_INACTIVE_SECS = 120 * 60;

    protected RoomCallbacks rcb = null;

    protected String roomId = null;
    protected String type = null;
    protected int maxOccupancy = 0;
    /**
     * Supplies private table passwords and is handed to each new table through getRand, so all
     * tables of the room share one generator.
     */
    protected BetterRNG rng = null;
    /**
     * When set, roomInfo also lists clients and tables, and each client entry or exit and each
     * table creation or removal is broadcast to the whole room.
     */
    protected boolean sendClientsAndTableSummaries = false;

    class ClientInfo {

        /**
         * Wall-clock milliseconds, set on creation and refreshed on each command the client sends
         * through execInService.
         */
        long lastActionTimeStamp;

        public ClientInfo() {
            stamp();
        }

        public void stamp() {
            lastActionTimeStamp = System.currentTimeMillis();
        }
    }

    /**
     * Keyed by client id; TreeMap order makes roomInfo list clients sorted by id.
     */
    protected TreeMap<String, ClientInfo> clients = new TreeMap<>();
    protected TreeMap<String, Table> id2Table = new TreeMap<>();

    /**
     * Supplies names when createTable gets none; removeTables releases ids starting with "." back
     * to it, and user-chosen names never start with "." because validId demands a leading letter.
     */
    protected IdFactory tableIdFactory = new IdFactory(".");

    public Room(RoomCallbacks rcb_, String id_, String type_, boolean sendClientsAndTableSummaries_, int maxOccupancy_, BetterRNG rng_) {
        rcb = rcb_;
        roomId = id_;
        type = type_;
        maxOccupancy = maxOccupancy_;
        rng = rng_;
        sendClientsAndTableSummaries = sendClientsAndTableSummaries_;
    }

    public String getId() {
        return roomId;
    }


    //sent when a client enters the room
    String clientData2Str(String cId, ClientData cd) {
        // Fields are separated by single spaces; the rating gets one decimal in the US locale, so
        // 1512.347 becomes "1512.3" on any server locale, and the trailing space in the format
        // separates it from the disconnect field.
        return (cId + " " + cd.getPermission() + " " + cd.languageString() + " " + cd.totalGames() + " " + String.format(Locale.US,"%.1f ", cd.rating()) + cd.getDisconnect() + " " + cd.getTimeout() + " " +  cd.getGroup());
    }

    String roomInfo() {
        String msg = summary();

        if (sendClientsAndTableSummaries) {
            for (String p : clients.keySet()) {
                ClientData cd = rcb.getClientData(p, true);
                msg += (" " + clientData2Str(p, cd));
            }

            for (Table t : id2Table.values()) {
                msg += " " + t.summary();
            }
        }

        return (msg);
    }

    public int clientNum() {
        return clients.size();
    }

    public int tableNum() {
        return id2Table.size();
    }


    public boolean allGamesDone() {
        // True only if no table is in progress, and also true for a room with no tables.
        boolean done = true;
        for (Table t : id2Table.values()) {
            done &= !t.getInProgress();
        }
        return done;
    }

    public void disconnectFromTables(String id) {
        for (Table t : id2Table.values()) {
            t.disconnected(id);
        }
    }


    //todo: send back error messages
    public boolean enter(String client, boolean returning) {
        if (isInRoom(client)) {
            return (false);
        }

        // Adding the client before sending means the entered_room info already counts them and the
        // "users add" broadcast reaches them too; a client already present got false above with no
        // message.
        clients.put(client, new ClientInfo());

        rcb.send(client, "entered_room " + roomInfo());

        if (sendClientsAndTableSummaries) {
            ClientData cd = rcb.getClientData(client, true);
            sendToAll(String.format("room %s users add %s", roomId, clientData2Str(client, cd)));
        }

        return true;
    }


    public boolean leave(String client) {
        if (!isInRoom(client)) {
            return (false);
        }

        // Every table is asked, not only those the client sits at; the first refusal returns
        // false, leaving the client in the room while tables already left stay left.
        for (Table t : id2Table.values()) {
            String errorMsg = t.leaveTable(client, false);
            if (errorMsg != null) {
                Misc.msg("ERROR: client can't leave room " + errorMsg);
                rcb.send(client, "error unable to leave room: unable to leave table, " + errorMsg);

                return (false);
            }
        }

        // Removed before the broadcast, so the leaver receives only the direct left_room message.
        clients.remove(client);
        rcb.send(client, "left_room " + roomId);

        if (sendClientsAndTableSummaries) {
            sendToAll(String.format("room %s users remove %s", roomId, client));
        }

        return (true);
    }



    protected Table createTable(String tableName, String password, String tableType, String gameFile, boolean privateTable) {
        String errorOutput = null;

        if (privateTable) {
            // A private table ignores any given password: nextInt(900000) yields 0 to 899999, so
            // the password is 100000 to 999999, six digits that satisfy validPassword.
            password = String.valueOf(100000 + rng.nextInt(900000));
        }

        // Generated names skip every check, including password validation; a chosen name must pass
        // checkPrivateTableRequirements.
        if (tableName == null) {
            tableName = tableIdFactory.newId();
        } else {
            checkPrivateTableRequirements(tableName, password);
        }

        Table table = new Table(getThis());

        errorOutput = table.init(getRand(), tableName, password, tableType, null, gameFile);

        // Failures surface as RuntimeException carrying the error text; the table is registered
        // and announced only after init succeeds.
        if (errorOutput != null) {
            throw new RuntimeException(errorOutput);
        }
        id2Table.put(tableName, table);
        if (sendClientsAndTableSummaries) {
            sendToAll(String.format("room %s tables add %s", roomId, table.summary()));
        }

        return table;
    }

    private void checkPrivateTableRequirements(String tableName, String password) {
        // Checks run in the order name valid, password present, password valid, name unused; the
        // first failure throws its text.
        String errorOutput = MiscSrv.validId(tableName);
        if (errorOutput != null) {
            throw new RuntimeException(errorOutput);
        }
        if (password == null) {
            throw new RuntimeException(MiscSrv.i18n.jsonTr("missing table password"));
        }
        errorOutput = MiscSrv.validPassword(password);
        if (errorOutput != null) {
            throw new RuntimeException(errorOutput);
        }

        if (id2Table.get(tableName) != null) {
            throw new RuntimeException(MiscSrv.i18n.jsonTr("table {0} already exists", tableName));
        }
    }



    public int joinNumber(String player) {
        int n = 0;
        for (Table t : id2Table.values()) {
            // Counts tables where the player holds a seat; observing does not count.
            if (t.playerAtTableIndex(player) >= 0) {
                n++;
            }
        }

        return n;
    }


    @Override
    public boolean communicationAllowed(String player) {
        for (Table t : id2Table.values()) {
            // A player is blocked while any in-progress table has them seated; other tables do not
            // block.
            if (t.getInProgress() && t.playsAtTable(player)) {
                return (false);
            }
        }

        return (true);
    }


    public int playingOnTableCount(String client) {
        int count = 0;

        for (Table t : id2Table.values()) {
            for (int j = 0; j < t.getSeatNum(); j++) {
                String p = t.getUserAtTable(j);
                if (p != null) {
                    if (p.equals(client)) {
                        count++;
                        // The break counts a table once even if the client holds several seats;
                        // empty seats give null and are skipped.
                        break;
                    }
                }
            }
        }

        return count;
    }


    public String summary() {
        // For example "r1 t 1 50 3 2": id, type, summaries flag as 1 or 0, capacity, clients
        // present, tables.
        return (roomId + " " + type + " " +  (sendClientsAndTableSummaries ? 1 : 0) + " " + maxOccupancy + " " + clients.size() + " " + id2Table.size());
    }


    public Room getThis() {
        return this;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getType() {
        return type;
    }

    public int getMaxOccupancy() {
        return maxOccupancy;
    }

    public int getCurrentOccupancy() {
        return clients.size();
    }


    public boolean isInRoom(String client) {
        return clients.containsKey(client);
    }


    public void enterIfPlaying(String user) {
        boolean first = true;

        for (Table t : id2Table.values()) {
            int join = t.disconnectedPlayerSeats(user);
            // The user enters the room at most once here, as returning, before the first table
            // with a disconnected seat rejoins them; tables are still rejoined when enter returns
            // false because the user was already present.
            if (join > 0) {
                if (first) {
                    first = false;
                    enter(user, true);
                }

                t.joinIfDisconnected(user);
            }
        }

    }


    public void checkTime() {
        cleanUpTables();
    }

    private void cleanUpTables() {
        // remove idle table
        List<Table> vacantTables = new ArrayList<>();
        // Tables are collected first and removed afterwards, because removing from id2Table while
        // iterating its values would throw ConcurrentModificationException.
        for (Table t : id2Table.values()) {
            boolean remove = false;

            // Every table's timers run on each pass, regardless of the removal decision.
            t.checkTimeService();

            if (t.getTourny()) {
                // && binds tighter than ||: a tournament table goes when it reports it can be
                // removed, after TOUR_INACTIVE_SECS untouched, or once finished and either empty
                // or untouched for TABLE_INACTIVE_SECS.
                remove = t.canBeRemoved() || t.notTouchedTime() >= TOUR_INACTIVE_SECS || t.isFinished() && (t.playersAtTableNum() == 0 || t.notTouchedTime() >= TABLE_INACTIVE_SECS);
            } else {
                // An ordinary table goes as soon as no player is seated or it is untouched for
                // TABLE_INACTIVE_SECS.
                remove = (t.playersAtTableNum() == 0 || t.notTouchedTime() >= TABLE_INACTIVE_SECS);
            }

            if (remove) {
                vacantTables.add(t);
            }
        }

        removeTables(vacantTables);

    }

    public void removeTables(List<Table> tables) {
        for (Table t : tables) {
            // The id is read before cleanUp and reused for the broadcast, the id release and the
            // map removal.
            String id = t.getId();
            t.cleanUp();
            if (sendClientsAndTableSummaries) {
                sendToAll(String.format("room %s tables remove %s", roomId, id));
            }

            if (id.startsWith(".")) {
                tableIdFactory.releaseId(id);
            }

            id2Table.remove(id);
            Misc.msg("room " + roomId + " table " + id + " removed", true);
        }
    }


    public String execInService(String sender, SReader reader) {
        // we stamp active users
        ClientInfo ci = clients.get(sender);
        // Senders not in the room get an error and are not stamped.
        if (ci == null) {
            Misc.err("ERROR: client not in room: " + sender);
            return MiscSrv.i18n.jsonTr("you are not in room {0}", roomId);
        }
        ci.stamp();

        // now get the service request and process it
        ExecData[] svcCmds = getSvcCmds();

        String cmd = reader.nextWord();

        // The first entry in array order whose long or short name equals the word runs; an absent
        // word matches nothing and gives the unknown command error.
        for (ExecData e : svcCmds) {
            if (e.cmd1.equals(cmd) || e.cmd2.equals(cmd)) {
                // Handlers return null on success or an error text, which goes straight back to
                // the caller.
                return e.exec.exec(sender, reader);
            }
        }

        return (MiscSrv.i18n.jsonTr("unknown command : {0}", cmd));
    }

    public void sendToAll(String msg) {
        for (String c : clients.keySet()) {
            rcb.send(c, msg);
        }
    }

    abstract class ExecCmd {

        abstract String exec(String sender, SReader reader);

    }

    class ExecYell extends ExecCmd {

        @Override
        public String exec(String sender, SReader reader) {
            String message = reader.rest();
            String err = canSend(sender, message);
            if (err != null) {
                // Refusals go directly to the sender and the handler still returns null, so
                // execInService reports no error.
                rcb.send(sender, "error unable to send message: " + err);
            } else {
                yellMessage(sender, message);
            }
            return null;
        }

        private String canSend(String sender, String message) {
            String err = null;

            if (!YellTrafficController.canSend(sender)) {
                err = "you must wait to send more messages";
            }
            return err;
        }

        private void yellMessage(String sender, String message) {
            // The send is recorded only when the message is actually broadcast, so refused
            // attempts do not count against the sender.
            YellTrafficController.registerSend(sender);
            sendToAll("room " + roomId + " yell " + sender + " " + message);
        }
    }

    class ExecInfo extends ExecCmd {

        @Override
        public String exec(String sender, SReader reader) {
            // Uses send, which adds the "room <id> " prefix, unlike enter, which sends
            // entered_room through rcb without it.
            send(sender, "info " + roomInfo());
            return null;
        }
    }

    class ExecTable extends ExecCmd {

        @Override
        public String exec(String sender, SReader reader) {
            // Expects "table <table-id> <user> ..." and leaves the rest of the line for the table.
            String tid = reader.nextWord();
            if (tid == null) {
                return MiscSrv.i18n.jsonTr("table-id missing");
            }

            String user = reader.nextWord();
            if (user == null) {
                return MiscSrv.i18n.jsonTr("user missing");
            }

            Table table = id2Table.get(tid);
            if (table == null) {
                return MiscSrv.i18n.jsonTr("table {0} doesn''t exist", tid);
            }

            // Allowed when the named user holds a seat or the sender observes the table; the seat
            // check is on the user argument, not on the sender.
            if (table.playerAtTableIndex(user) < 0) {
                if (table.observerIndex(sender) < 0) {
                    return MiscSrv.i18n.jsonTr("you haven''t joined table {0}", tid);
                }
            }

            // commands like v h etc.
            return table.execInService(sender, user, reader);
        }
    }

    class ExecObserve extends ExecCmd {

        @Override
        public String exec(String sender, SReader reader) {
            String tableName = reader.nextWord();
            if (tableName == null) {
                return MiscSrv.i18n.jsonTr("missing table name");
            }

            Table t = id2Table.get(tableName);
            if (t == null) {
                return MiscSrv.i18n.jsonTr("table {0} doesn''t exist", tableName);
            }

            // Seated players cannot also observe; observe returning false is reported as already
            // observing.
            if (t.playerAtTableIndex(sender) >= 0) {
                return MiscSrv.i18n.jsonTr("you already play at table {0}", tableName);
            }

            if (!t.observe(sender)) {
                return MiscSrv.i18n.jsonTr("you already observe table {0}", tableName);
            }

            return null;
        }
    }

    class ExecData {

        public String cmd1;
        public String cmd2;
        public ExecCmd exec;

        public ExecData(String cmd1, String cmd2, ExecCmd exec) {
            this.cmd1 = cmd1;
            this.cmd2 = cmd2;
            this.exec = exec;
        }
    }

    /**
     * Each command has a long and a short name; subclasses replace or extend this set by
     * overriding getSvcCmds.
     */
    private ExecData[] svcCmds = new ExecData[]{
            new ExecData("yell", "y", new ExecYell()),
            new ExecData("info", "i", new ExecInfo()),
            new ExecData("observe", "o", new ExecObserve()),
            new ExecData("table", "tb", new ExecTable()),
    };


    protected ExecData[] getSvcCmds() {
        return svcCmds;
    }


    public Random getRand() {
        return rng;
    }

    @Override
    public void send(String to, String what) {
        // Table messages reach the client with the prefix "room <roomId> ".
        rcb.send(to, "room " + roomId + " " + what);
    }

    /**
     * Empty hook that a subclass can override.
     */
    public void tableEnd(Table table) {
    }


    @Override
    public void fillInGameData(SimpleGame sg) {
        rcb.fillInGameData(sg);
    }

    @Override
    public ClientData getClientData(String id, boolean connected) { return rcb.getClientData(id, connected); }

    @Override
    public String clientToInvite(String invPlayer, int maxPlayCount) {
        return rcb.clientToInvite(invPlayer, this, maxPlayCount);
    }

    public boolean communicationAllowedOnServer(String client) {
        // Asks the host, whereas communicationAllowed checks only this room's tables.
        return rcb.communicationAllowed(client);
    }


    @Override
    public long saveGame(SimpleGame sg) {
        return rcb.saveGame(sg);
    }

    @Override
    public void saveTable(String tableId, StringBuffer sb) { rcb.saveTable(tableId, sb); }

    @Override
    public String archive(Table table, StringBuffer sb) {
        return rcb.archive(table, sb);
    }

    @Override
    public long nextGameId() {
        return rcb.nextGameId();
    }

    @Override
    public long nextSeriesId() {
        return rcb.nextSeriesId();
    }

    @Override
    public boolean isShuttingDown() {
        return rcb.isShuttingDown();
    }

}
