/*
 * Runs a Skat table with three or four seats, both on the server and, rebuilt from the server's
 * lines, on the client. On the server, join, observe, leaveTable and disconnected change the
 * parallel per-seat arrays, and execInService turns player commands into ready, rand and play.
 * Once every seat is filled and ready, startGame deals; play checks each move through SimpleGame,
 * charges the clocks and relays it, and afterMove adds world moves before endGame scores the game
 * or playRandom moves for a player. checkTimeService has to be called repeatedly for timeouts and
 * ready deadlines to take effect. The joined, reconnected, disconnected and left lists build up
 * until the next sendState reports and clears them. On the client, viewerUpdate parses the same
 * lines into the same fields.
 */
package net.milerel.common;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * A Skat table with 3 or 4 seats. On the server it seats players and observers, deals when all
 * seats are filled and ready, checks every move with SimpleGame, relays it as each viewer may see
 * it, runs the clocks and keeps the scores. On the client (new Table(null)) it is rebuilt from the
 * server's lines by viewerUpdate.
 *
 * Lines to a viewer (after "table <id> "):
 * state <id> <type> <gameNum> <inProgress> <seatNum>
 *       per seat: <name> <user> <previousName> <disconnected> <wins> <losses> <last> <total> <ready> <notReadyMs>
 *       <seat of game player 0..2> <remaining ms of game player 0..2> <n joined> names <n reconnected> names
 *       <n disconnected> names <n left> names          ("-" for no name, 0/1 for flags)
 * start <gameNum> <gameId> <seat of game player 0..2> <names of game player 0..2> <remaining ms 0..2>
 *       <source:move>...                               (the game so far, as this viewer sees it)
 * play <source> <move> <remaining ms 0..2>
 * end <GameData JSON>
 */
public class Table {

    /**
     * Points taken from the seat whose game player timed out or left, when the result names no
     * declarer with a declared game type.
     */
    public static final int PENALTY_PTS = 100;

    // time limits, set by init from the table type
    public int NOT_READY_TIME_SEC = 60;
    public int GAME_TIME_SEC = 90;
    public int MOVE_INC_SEC = 2;

    /**
     * Viewer index for anyone who is not one of the three game players; game indices run 0..2, so
     * 3 never collides with one.
     */
    static final int OBSERVER = 3;

    /**
     * Null on the client; send, notReadyTimeMs and init test it to tell the two sides apart.
     */
    TableCallbacks tcb;
    /**
     * Null on the client, where playRandom therefore does nothing.
     */
    Random rng;
    /**
     * Every time read goes through now(), so the clocks follow whatever this provider returns.
     */
    TimeProvider timeProvider = new TimeProvider();

    String id = "";
    String password = null;
    String type = RushSkatRoom.TABLE_TYPE_3;
    /**
     * Either given to init or drawn from tcb.nextSeriesId there.
     */
    String seriesId = null;
    /**
     * True when the callbacks are a TournamentRoom; checkTimeService then never removes players
     * who miss the ready deadline.
     */
    boolean tourny = false;

    /**
     * Three or four; the arrays have four slots, and only the first seatNum are used.
     */
    int seatNum = 3;
    /**
     * names is the name shown at a seat and users is the client sitting there; they differ when a
     * bot plays under another name.
     */
    String[] names = new String[4];
    String[] users = new String[4];
    /**
     * Holds the name of a disconnected player whose seat is kept, while names and users of that
     * seat are null.
     */
    String[] previousNames = new String[4];
    /**
     * A seat held for a disconnected player; join skips it, so it stays free for
     * joinIfDisconnected.
     */
    boolean[] discSeat = new boolean[4];
    boolean[] ready = new boolean[4];
    /**
     * Set per seat by the "rand" command; playRandom then moves for that seat.
     */
    boolean[] random = new boolean[4];
    long[] notReadyMs = new long[4];      // server: deadline; client: remaining when the state came
    int[] wins = new int[4];
    int[] losses = new int[4];
    int[] lastPts = new int[4];
    int[] score = new int[4];
    /**
     * One int[seatNum] row per finished game, appended by endGame.
     */
    ArrayList<int[]> scoreSheet = new ArrayList<>();
    ArrayList<String> observers = new ArrayList<>();

    /**
     * Number of games started; startGame also uses it to rotate who plays.
     */
    int gameNum = 0;
    boolean inProgress = false;
    SimpleGame game = null;
    /**
     * Maps game player index 0..2 to a seat; on a four-seat table one seat sits out each game.
     */
    int[] gameSeats = {0, 1, 2};
    /**
     * Time left per game player as of clockStartMs; the running player's elapsed time is only
     * charged when that player moves.
     */
    long[] remainingMs = new long[3];
    long clockStartMs = 0;
    /**
     * Updated by touch() on joins, commands and game ends; notTouchedTime measures from it.
     */
    long lastTouchMs;

    // names the next state line reports (server), or the last one reported (client)
    public List<String> joined = new ArrayList<>();
    public List<String> reconnected = new ArrayList<>();
    public List<String> disconnected = new ArrayList<>();
    public List<String> left = new ArrayList<>();

    // client side
    String viewerName = null;
    /**
     * When the last state line was read; the client counts the ready countdown from it.
     */
    long stateTimeMs = 0;

    /**
     * Passing null builds a client-side table, which sends nothing and is filled by viewerUpdate.
     */
    public Table(TableCallbacks tcb) {
        this.tcb = tcb;
        lastTouchMs = now();
    }

    /**
     * Sets the table up; returns null or an error text. Types "3"/"4" are rush tables with short
     * limits, "XSkat3"/"XSkat4" are played at one's own pace.
     */
    public String init(Random rng, String tableId, String password, String tableType, String seriesId, String gameFile) {
        this.rng = rng;
        this.id = tableId;
        this.password = password;
        this.seriesId = seriesId;
        if (tableType == null) {
            return MiscSrv.i18n.jsonTr("missing table type");
        }
        if (tableType.equals(RushSkatRoom.TABLE_TYPE_3) || tableType.equals(RushSkatRoom.TABLE_TYPE_4)) {
            NOT_READY_TIME_SEC = 60;
            GAME_TIME_SEC = 90;
            MOVE_INC_SEC = 2;
        } else if (tableType.equals(XSkatRoom.TABLE_TYPE_3) || tableType.equals(XSkatRoom.TABLE_TYPE_4)) {
            NOT_READY_TIME_SEC = 100;
            GAME_TIME_SEC = 900;
            MOVE_INC_SEC = 0;
        } else {
            return MiscSrv.i18n.jsonTr("unknown table type {0}", tableType);
        }
        type = tableType;
        // The trailing digit sets the seat count: "3" and "XSkat3" give 3, "4" and "XSkat4" give
        // 4.
        seatNum = tableType.endsWith("4") ? 4 : 3;
        tourny = tcb instanceof TournamentRoom;
        // On the client tcb is null, so no series id is drawn there.
        if (this.seriesId == null && tcb != null) {
            this.seriesId = "" + tcb.nextSeriesId();
        }
        return null;
    }

    long now() {
        return timeProvider.now().getTimeInMillis();
    }

    void touch() {
        lastTouchMs = now();
    }

    // - - - - - - - - - - - - - - - - - - - getters - - - - - - - - - - - - - - - - - - -

    public String getId() { return id; }
    public String getPassword() { return password; }
    public int getSeatNum() { return seatNum; }
    public int getGameNum() { return gameNum; }
    public boolean getInProgress() { return inProgress; }
    public boolean getTourny() { return tourny; }
    public SimpleGame getGame() { return game; }
    public String getPlayerAtTable(int i) { return names[i]; }
    public String getUserAtTable(int i) { return users[i]; }
    public String[] getPlayersAtTable() { return Arrays.copyOf(names, seatNum); }
    public boolean getDisconnectedAtTable(int i) { return discSeat[i]; }
    public String getPreviousNameAtTable(int i) { return previousNames[i]; }
    public int getWins(int i) { return wins[i]; }
    public int getLosses(int i) { return losses[i]; }
    public int getLastPts(int i) { return lastPts[i]; }
    public int getScore(int i) { return score[i]; }
    public boolean getReady(int i) { return ready[i]; }
    public List<int[]> getScoreSheet() { return scoreSheet; }

    // the name the viewer plays under here (a bot may play under a player's name)
    public String getViewerName() {
        // A bot client seated under a player's name gets that seat's name back; otherwise the
        // client's own name is returned.
        for (int i = 0; i < seatNum; i++) {
            if (viewerName != null && viewerName.equals(users[i])) return names[i];
        }
        return viewerName;
    }

    // seat of a player, by name or by the user playing it, -1 if not seated
    public int playerAtTableIndex(String player) {
        // Names are searched before users, so a name match at one seat wins over a user match at
        // another.
        if (player == null) return -1;
        for (int i = 0; i < seatNum; i++) {
            if (player.equals(names[i])) return i;
        }
        for (int i = 0; i < seatNum; i++) {
            if (player.equals(users[i])) return i;
        }
        return -1;
    }

    /**
     * True only for one of the three players of the current or last game; the seat that sat out on
     * a four-seat table gives false.
     */
    public boolean playsAtTable(String player) {
        int i = playerAtTableIndex(player);
        return i >= 0 && gameIndexOfSeat(i) >= 0;
    }

    public int observerIndex(String client) {
        return observers.indexOf(client);
    }

    /**
     * Gives -1 for seat -1 and for the seat that sits out, which callers use as "not in the game".
     */
    int gameIndexOfSeat(int seat) {
        for (int i = 0; i < 3; i++) {
            if (gameSeats[i] == seat) return i;
        }
        return -1;
    }

    // 0..2 for a player of the current (or last) game, -1 otherwise
    public int playerInGameIndex(String player) {
        int seat = playerAtTableIndex(player);
        return seat < 0 ? -1 : gameIndexOfSeat(seat);
    }

    /**
     * Unlike playerInGameIndex, fails loudly instead of returning -1.
     */
    public int getIndexInGame(String player) {
        int i = playerInGameIndex(player);
        if (i < 0) {
            throw new RuntimeException("player " + player + " not in game at table " + id);
        }
        return i;
    }

    public int playersAtTableNum() {
        int n = 0;
        for (int i = 0; i < seatNum; i++) {
            if (names[i] != null) n++;
        }
        return n;
    }

    public boolean hasDisconnectedClient() {
        for (int i = 0; i < seatNum; i++) {
            if (discSeat[i]) return true;
        }
        return false;
    }

    // true when every seated (or disconnected) player belongs to one of the groups
    public boolean onlyGroupsLeft(String[] groups) {
        // A disconnected seat is judged by the player it is held for; empty seats are skipped, so
        // an empty table gives true.
        for (int i = 0; i < seatNum; i++) {
            String p = discSeat[i] ? previousNames[i] : users[i];
            if (p != null && !Arrays.asList(groups).contains(Misc.groupName(p))) return false;
        }
        return true;
    }

    /**
     * Counts the seats held for this user after a disconnect.
     */
    public int disconnectedPlayerSeats(String user) {
        int n = 0;
        for (int i = 0; i < seatNum; i++) {
            if (discSeat[i] && user.equals(previousNames[i])) n++;
        }
        return n;
    }

    // seconds the game player has left; the clock of the player to move runs
    public double remainingTimeSec(int gameIndex) {
        // Example: 5000 ms stored for the player to move and 2000 ms since clockStartMs give 3.0
        // seconds; results below zero are clamped to 0.
        long ms = remainingMs[gameIndex];
        if (inProgress && game != null && game.getToMove() == gameIndex) {
            ms -= now() - clockStartMs;
        }
        return Math.max(0, ms) / 1000.0;
    }

    // milliseconds the seated player has left to press ready
    public long notReadyTimeMs(int i) {
        // && binds tighter than ||, so this is 0 for an empty seat not held for anyone, for a
        // ready seat, or while a game runs.
        if (names[i] == null && !discSeat[i] || ready[i] || inProgress) return 0;
        // On the client notReadyMs holds the remaining time when the state line came, so the time
        // since then is taken off: 30000 received and 5000 ms later gives 25000. On the server it
        // is an absolute deadline.
        if (tcb == null) return Math.max(0, notReadyMs[i] - (now() - stateTimeMs));
        return Math.max(0, notReadyMs[i] - now());
    }

    // seconds since the last action, 0 while a game runs (the clocks watch it then)
    public long notTouchedTime() {
        // While a game runs the clocks, not this idle time, govern the table.
        if (inProgress) return 0;
        return (now() - lastTouchMs) / 1000;
    }

    /**
     * Also true between games, as soon as one game has been played and none is running.
     */
    public boolean isFinished() {
        return !inProgress && gameNum > 0;
    }

    /**
     * A seat kept for a disconnected player keeps the table alive even when nobody is seated.
     */
    public boolean canBeRemoved() {
        return !inProgress && playersAtTableNum() == 0 && !hasDisconnectedClient();
    }

    /**
     * Example: "t1 3 0 2 alice,-,bob" for a table without password after two games with the middle
     * seat empty.
     */
    public String summary() {
        String p = "";
        for (int i = 0; i < seatNum; i++) {
            p += (i > 0 ? "," : "") + (names[i] == null ? "-" : names[i]);
        }
        return id + " " + type + " " + (password != null ? 1 : 0) + " " + gameNum + " " + p;
    }

    // - - - - - - - - - - - - - - - - - - - seats - - - - - - - - - - - - - - - - - - -

    public boolean join(String client) {
        return join(client, client);
    }

    // client takes a free seat under name (a bot may play for a player, a bot under another bot's name)
    public boolean join(String client, String name) {
        // Refuses a name already seated and a client that already holds a seat; the first empty
        // seat not held for a disconnected player is taken, and false means the table is full.
        if (client == null || name == null || Arrays.asList(names).contains(name) || Arrays.asList(users).contains(client)) {
            return false;
        }
        for (int i = 0; i < seatNum; i++) {
            if (names[i] == null && !discSeat[i]) {
                // An observer who joins stops observing.
                observers.remove(client);
                names[i] = name;
                users[i] = client;
                seat(i);
                joined.add(name);
                touch();
                welcome(client);
                return true;
            }
        }
        return false;
    }

    // a new player in seat i starts with no results
    void seat(int i) {
        // Results are zeroed and the ready deadline runs from now; rejoining after a disconnect
        // does not pass through here and keeps the results.
        wins[i] = losses[i] = lastPts[i] = score[i] = 0;
        ready[i] = false;
        random[i] = false;
        previousNames[i] = null;
        discSeat[i] = false;
        notReadyMs[i] = now() + NOT_READY_TIME_SEC * 1000L;
    }

    // a bot of the group (e.g. "xskat") that plays at fewer than maxPlayCount tables, or null
    public String clientToInvite(String group, int maxPlayCount) {
        // Needs the server callbacks; on the client tcb is null.
        return tcb.clientToInvite(group, maxPlayCount);
    }

    // a bot of the group and the number of games it has played
    public Pair<String, Integer> clientToInvite(String group) {
        // The game count is 0 when no bot is found or it has no client data.
        String bot = tcb.clientToInvite(group, Integer.MAX_VALUE);
        ClientData cd = bot == null ? null : tcb.getClientData(bot, true);
        return new Pair<>(bot, cd == null ? 0 : cd.totalGames());
    }

    /**
     * Refuses a client already observing or seated, by name or by user.
     */
    public boolean observe(String client) {
        if (observers.contains(client) || playerAtTableIndex(client) >= 0) {
            return false;
        }
        observers.add(client);
        welcome(client);
        return true;
    }

    /**
     * A player (by name or user) or an observer leaves. A player in a running game may only be
     * forced out: the game then ends as left by that player.
     */
    public String leaveTable(String client, boolean force) {
        // An unknown client that is not observing gets nothing and the result is still null.
        int i = playerAtTableIndex(client);
        if (i < 0) {
            if (observers.remove(client)) {
                send(client, "left");
            }
            return null;
        }
        // On a four-seat table the player sitting out may leave during a game without ending it.
        int gi = gameIndexOfSeat(i);
        if (inProgress && gi >= 0) {
            if (!force) {
                return MiscSrv.i18n.jsonTr("game in progress at table {0}", id);
            }
            // The game is ended before the seat is cleared, so endGame still finds this seat's
            // user for its statistics.
            worldMove("LE." + gi);
            endGame();
        }
        // Kept before the seat is cleared so the "left" line still reaches this client; the seat's
        // results stay until seat() runs for the next player.
        String user = users[i];
        left.add(names[i]);
        names[i] = null;
        users[i] = null;
        ready[i] = false;
        random[i] = false;
        touch();
        send(user, "left");
        sendState();
        return null;
    }

    /**
     * Each seat of the client is kept for it, its name moved to previousNames, so
     * joinIfDisconnected can restore it with its results; one state line is sent per such seat.
     */
    public void disconnected(String client) {
        observers.remove(client);
        for (int i = 0; i < seatNum; i++) {
            if (client.equals(users[i])) {
                previousNames[i] = names[i];
                discSeat[i] = true;
                disconnected.add(names[i]);
                names[i] = null;
                users[i] = null;
                ready[i] = false;
                sendState();
            }
        }
    }

    /**
     * Restores every seat held for this user with name and user both set to it; results are kept
     * and the ready deadline starts again.
     */
    public void joinIfDisconnected(String user) {
        for (int i = 0; i < seatNum; i++) {
            if (discSeat[i] && user.equals(previousNames[i])) {
                names[i] = user;
                users[i] = user;
                discSeat[i] = false;
                previousNames[i] = null;
                notReadyMs[i] = now() + NOT_READY_TIME_SEC * 1000L;
                reconnected.add(user);
                touch();
                welcome(user);
            }
        }
    }

    // a tournament puts a bot (or the player again) in a player's seat
    public void swapInNewUser(String oldName, String newClient, String newName) {
        // Only the first matching seat changes; its results, ready flag and ready deadline stay,
        // and the old client gets "left" only if it is a different client.
        for (int i = 0; i < seatNum; i++) {
            if (oldName.equals(names[i]) || discSeat[i] && oldName.equals(previousNames[i])) {
                String oldUser = users[i];
                names[i] = newName;
                users[i] = newClient;
                discSeat[i] = false;
                previousNames[i] = null;
                random[i] = false;
                if (oldUser != null && !oldUser.equals(newClient)) {
                    send(oldUser, "left");
                }
                left.add(oldName);
                joined.add(newName);
                welcome(newClient);
                return;
            }
        }
    }

    /**
     * Seats stay as they are; only the clients are told and observers dropped, and the score sheet
     * is archived when any game was started.
     */
    public void cleanUp() {
        for (int i = 0; i < seatNum; i++) {
            if (users[i] != null) send(users[i], "left");
        }
        for (String o : observers) {
            send(o, "left");
        }
        observers.clear();
        if (gameNum > 0 && tcb != null) {
            tcb.archive(this, scoreSheetText());
        }
    }

    /**
     * Example: two games give "table t1 3\n0 -98 0 \n74 0 0 ", each value followed by a space.
     */
    StringBuffer scoreSheetText() {
        StringBuffer sb = new StringBuffer("table " + id + " " + type);
        for (int[] pts : scoreSheet) {
            sb.append("\n");
            for (int p : pts) sb.append(p).append(' ');
        }
        return sb;
    }

    // - - - - - - - - - - - - - - - - - - - commands - - - - - - - - - - - - - - - - - - -

    /**
     * "leave", "ready", "yell <text>", "rand" and "play <move>" from sender for the player user;
     * returns null or an error text.
     */
    public String execInService(String sender, String user, SReader reader) {
        // The seat counts only if the sender is the client sitting in it, so another client naming
        // the player is treated as an onlooker.
        touch();
        int seat = playerAtTableIndex(user);
        if (seat >= 0 && !sender.equals(users[seat])) {
            seat = -1;
        }
        String cmd = reader.nextWord();
        if (cmd == null) {
            return MiscSrv.i18n.jsonTr("table command missing");
        }
        if (cmd.equals("leave")) {
            // Not forced, so a player of a running game is refused here.
            return leaveTable(seat >= 0 ? user : sender, false);
        }
        if (cmd.equals("yell")) {
            sendToAll("yell " + (seat >= 0 ? names[seat] : sender) + " " + reader.rest());
            return null;
        }
        if (!cmd.equals("ready") && !cmd.equals("rand") && !cmd.equals("play")) {
            return MiscSrv.i18n.jsonTr("unknown table command : {0}", cmd);
        }
        if (seat < 0) {
            return MiscSrv.i18n.jsonTr("you don''t play at table {0}", id);
        }
        if (cmd.equals("ready")) {
            ready(seat);
            return null;
        }
        if (cmd.equals("rand")) {
            // Toggling on moves at once if this seat is the one to move.
            random[seat] = !random[seat];
            playRandom();
            return null;
        }
        String move = reader.nextWord();
        if (move == null) {
            return MiscSrv.i18n.jsonTr("move missing");
        }
        return play(seat, move);
    }

    /**
     * A seat held for a disconnected player has a null name and so blocks the start, and no game
     * starts while the server shuts down.
     */
    void ready(int seat) {
        if (ready[seat] || inProgress) return;
        ready[seat] = true;
        sendState();
        for (int i = 0; i < seatNum; i++) {
            if (names[i] == null || !ready[i]) return;
        }
        if (!tcb.isShuttingDown()) {
            startGame();
        }
    }

    /**
     * Rotation: on four seats game 1 gives first seat 1 (seats 1,2,3 play, seat 0 sits out) and
     * game 4 gives seats 0,1,2; on three seats game 1 gives 0,1,2 and game 2 gives 1,2,0. The deal
     * is made before the clocks start, ready flags are cleared before the state goes out, each
     * viewer gets its own start line, and playRandom covers a first mover in random mode.
     */
    void startGame() {
        gameNum++;
        int first = seatNum == 4 ? gameNum % 4 : (gameNum - 1) % 3;
        for (int i = 0; i < 3; i++) {
            gameSeats[i] = (first + i) % seatNum;
        }
        game = new SimpleGame();
        game.setSeriesId(seriesId);
        game.setId("" + tcb.nextGameId());
        for (int i = 0; i < 3; i++) {
            game.setPlayerName(i, names[gameSeats[i]]);
            ClientData cd = tcb.getClientData(users[gameSeats[i]], true);
            if (cd != null) game.setRating(i, String.format(java.util.Locale.US, "%.1f", cd.rating()));
        }
        tcb.fillInGameData(game);
        game.makeMove(SimpleGame.WORLD, SimpleGame.randomDeal(rng), null);
        inProgress = true;
        for (int i = 0; i < 3; i++) {
            remainingMs[i] = GAME_TIME_SEC * 1000L;
        }
        clockStartMs = now();
        for (int i = 0; i < seatNum; i++) {
            ready[i] = false;
        }
        sendState();
        for (String v : viewers()) {
            send(v, startLine(v));
        }
        playRandom();
    }

    /**
     * toMove is read before makeMove because the move changes who is to move.
     */
    String play(int seat, String move) {
        int gi = gameIndexOfSeat(seat);
        if (!inProgress || gi < 0) {
            return MiscSrv.i18n.jsonTr("you don''t play in a game at table {0}", id);
        }
        int toMove = game.getToMove();
        String err = game.makeMove(gi, move, null);
        if (err != null) {
            return MiscSrv.i18n.jsonTr("illegal move: {0}", move + " (" + err + ")");
        }
        // the clock of the player who was to move (SC and RE may come out of turn)
        long t = now();
        // Elapsed time is charged to whoever was to move, and only a player who moved in turn gets
        // the increment: 90000 ms, 4000 elapsed and 2 s increment give 88000. Values outside 0..2
        // leave every clock unchanged.
        if (toMove >= 0 && toMove <= 2) {
            remainingMs[toMove] -= t - clockStartMs;
            if (toMove == gi) remainingMs[gi] += MOVE_INC_SEC * 1000L;
        }
        clockStartMs = t;
        relay();
        afterMove();
        return null;
    }

    /**
     * In phase 4 the world move built from the two skat values is played, then any reveal move;
     * the game then ends, or playRandom may move next.
     */
    void afterMove() {
        SimpleState s = game.getCurrentState();
        if (s.getPhase() == 4) {
            worldMove(s.getSkat0() + "." + s.getSkat1());
        }
        String reveal = game.getRevealMove();
        if (reveal != null) {
            worldMove(reveal);
        }
        if (game.isFinished()) {
            endGame();
        } else {
            playRandom();
        }
    }

    /**
     * A rejected world move is logged and not relayed.
     */
    void worldMove(String move) {
        String err = game.makeMove(SimpleGame.WORLD, move, null);
        if (err != null) {
            Misc.err("table " + id + ": world move " + move + ": " + err);
            return;
        }
        relay();
    }

    // random legal moves for the players who asked for them
    void playRandom() {
        // play leads back here through afterMove, so players in random mode keep moving one after
        // another until someone else is to move or the game ends.
        if (!inProgress || rng == null) return;
        int gi = game.getToMove();
        if (gi < 0 || gi > 2 || !random[gameSeats[gi]]) return;
        ArrayList<String> moves = game.getLegalMoves();
        if (moves.isEmpty()) return;
        play(gameSeats[gi], moves.get(rng.nextInt(moves.size())));
    }

    /**
     * inProgress is cleared first so remainingTimeSec and playRandom stop treating the game as
     * running. A declarer with a declared type gets declValue plus 50, or minus 50 on a loss: 36
     * gives +86 and a win, -72 gives -122 and a loss. Otherwise the game player who timed out or
     * left gets -PENALTY_PTS and a loss.
     */
    void endGame() {
        inProgress = false;
        String reveal = game.getRevealMove();
        if (reveal != null) {
            worldMove(reveal);
        }
        GameResult gr = new GameResult();
        game.getCurrentState().gameResult(gr);
        // Sized by seats, so the seat that sat out, like the other defenders, gets 0.
        int[] pts = new int[seatNum];
        if (gr.declarer >= 0 && game.getGameDeclaration().type >= 0) {
            int d = gameSeats[gr.declarer];
            pts[d] = gr.declValue > 0 ? gr.declValue + 50 : gr.declValue - 50;
            if (gr.declValue > 0) wins[d]++; else losses[d]++;
        } else if (gr.timeout >= 0 || gr.left >= 0) {
            int q = gameSeats[gr.timeout >= 0 ? gr.timeout : gr.left];
            pts[q] = -PENALTY_PTS;
            losses[q]++;
        }
        long t = now();
        for (int i = 0; i < seatNum; i++) {
            lastPts[i] = pts[i];
            score[i] += pts[i];
            ready[i] = false;
            // Every seat gets a fresh ready deadline, so nobody is removed for the time spent in
            // the game.
            notReadyMs[i] = t + NOT_READY_TIME_SEC * 1000L;
        }
        scoreSheet.add(pts);
        for (int i = 0; i < 3; i++) {
            int s = gameSeats[i];
            // Statistics of a disconnected player are booked under the name the seat is held for.
            String u = discSeat[s] ? previousNames[s] : users[s];
            ClientData cd = u == null ? null : tcb.getClientData(u, true);
            if (cd != null) cd.gamePlayed(gr.timeout == i, discSeat[s]);
        }
        touch();
        tcb.saveGame(game);
        tcb.saveTable(id, scoreSheetText());
        String json;
        try {
            ObjectMapper mapper = new ObjectMapper();
            // Null fields are left out of the JSON; a failed write sends "{}" instead.
            mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
            json = mapper.writeValueAsString(GameData.fromGame(game));
        } catch (Exception e) {
            Misc.err("table " + id + ": game data: " + e);
            json = "{}";
        }
        sendToAll("end " + json);
        sendState();
        tcb.gameFinished(this);
    }

    // timeouts, and players who did not press ready in time
    public void checkTimeService() {
        // During a game only the player to move can run out: the clock is set to exactly 0, the
        // world move "TI.<index>" is played and the game ends. Between games, outside tournaments,
        // a seated player who is not ready by the deadline is forced out and an expired hold for a
        // disconnected player is dropped and reported as left.
        if (inProgress) {
            int gi = game.getToMove();
            if (gi >= 0 && gi <= 2 && remainingTimeSec(gi) <= 0) {
                remainingMs[gi] = 0;
                worldMove("TI." + gi);
                endGame();
            }
            return;
        }
        long t = now();
        for (int i = 0; i < seatNum; i++) {
            if (!tourny && t >= notReadyMs[i]) {
                if (names[i] != null && !ready[i]) {
                    leaveTable(names[i], true);
                } else if (discSeat[i]) {
                    discSeat[i] = false;
                    left.add(previousNames[i]);
                    previousNames[i] = null;
                    sendState();
                }
            }
        }
    }

    // - - - - - - - - - - - - - - - - - - - sending - - - - - - - - - - - - - - - - - - -

    List<String> viewers() {
        // Seated clients first, then observers; seats held for disconnected players have null
        // users and are not included.
        List<String> v = new ArrayList<>();
        for (int i = 0; i < seatNum; i++) {
            if (users[i] != null) v.add(users[i]);
        }
        v.addAll(observers);
        return v;
    }

    /**
     * Prefixes the table id; does nothing on the client or for a null recipient.
     */
    void send(String to, String msg) {
        if (tcb != null && to != null) {
            tcb.send(to, "table " + id + " " + msg);
        }
    }

    void sendToAll(String msg) {
        for (String v : viewers()) {
            send(v, msg);
        }
    }

    // the viewer is a client: its seat is the one it plays, whatever the seat's name
    int viewerIndex(String viewer) {
        // A client without a seat gives seat -1 and then -1 from gameIndexOfSeat, so both it and a
        // client in the seat that sits out count as OBSERVER.
        int gi = gameIndexOfSeat(Arrays.asList(users).indexOf(viewer));
        return gi < 0 ? OBSERVER : gi;
    }

    // the newcomer's join, the state to everyone, and a running game as the newcomer sees it
    void welcome(String client) {
        // The state goes to everyone so others see the newcomer; the start line goes only to the
        // newcomer.
        send(client, "join");
        sendState();
        if (inProgress) {
            send(client, startLine(client));
        }
    }

    /**
     * Stored values, without the running player's current elapsed time.
     */
    String clocks() {
        return remainingMs[0] + " " + remainingMs[1] + " " + remainingMs[2];
    }

    // the last move of the game to everyone, as each may see it
    void relay() {
        // Each viewer gets the newest move through moveSeenBy with its own index, so what is
        // hidden depends on the viewer.
        int i = game.getMoveHist().size() - 1;
        int source = game.getMoveHist().get(i).source;
        for (String v : viewers()) {
            send(v, "play " + source + " " + game.moveSeenBy(viewerIndex(v), i) + " " + clocks());
        }
    }

    /**
     * Carries the whole move history as this viewer may see it, so a newcomer can replay the game
     * so far.
     */
    String startLine(String viewer) {
        int vi = viewerIndex(viewer);
        StringBuilder sb = new StringBuilder("start " + gameNum + " " + dash(game.getId()));
        for (int i = 0; i < 3; i++) sb.append(' ').append(gameSeats[i]);
        for (int i = 0; i < 3; i++) sb.append(' ').append(dash(game.getPlayerName(i)));
        sb.append(' ').append(clocks());
        for (int i = 0; i < game.getMoveHist().size(); i++) {
            sb.append(' ').append(game.getMoveHist().get(i).source).append(':').append(game.moveSeenBy(vi, i));
        }
        return sb.toString();
    }

    /**
     * Null or empty names become "-" so every field stays one word and the line can be read back
     * by position.
     */
    static String dash(String s) {
        return s == null || s.isEmpty() ? "-" : s;
    }

    static String undash(String s) {
        return s.equals("-") ? null : s;
    }

    /**
     * Reads a count, then that many words.
     */
    static List<String> names(SReader r) {
        List<String> l = new ArrayList<>();
        int n = r.nextInt();
        for (int i = 0; i < n; i++) l.add(r.nextWord());
        return l;
    }

    /**
     * Example: [a, b] gives "2 a b" and an empty list gives "0".
     */
    static String names(List<String> l) {
        return l.size() + (l.isEmpty() ? "" : " " + String.join(" ", l));
    }

    /**
     * Per seat the remaining ready time in ms is written, which the client stores in notReadyMs.
     */
    String stateLine() {
        StringBuilder sb = new StringBuilder("state " + id + " " + type + " " + gameNum + " " + (inProgress ? 1 : 0) + " " + seatNum);
        for (int i = 0; i < seatNum; i++) {
            sb.append(' ').append(dash(names[i])).append(' ').append(dash(users[i])).append(' ').append(dash(previousNames[i]))
                .append(' ').append(discSeat[i] ? 1 : 0).append(' ').append(wins[i]).append(' ').append(losses[i])
                .append(' ').append(lastPts[i]).append(' ').append(score[i]).append(' ').append(ready[i] ? 1 : 0)
                .append(' ').append(notReadyTimeMs(i));
        }
        for (int i = 0; i < 3; i++) sb.append(' ').append(gameSeats[i]);
        sb.append(' ').append(clocks());
        sb.append(' ').append(names(joined)).append(' ').append(names(reconnected)).append(' ').append(names(disconnected))
            .append(' ').append(names(left));
        return sb.toString();
    }

    /**
     * The line is built before the lists are cleared, so each change is reported in exactly one
     * state line, even when no viewer receives it.
     */
    void sendState() {
        String s = stateLine();
        joined.clear();
        reconnected.clear();
        disconnected.clear();
        left.clear();
        sendToAll(s);
    }

    // - - - - - - - - - - - - - - - - - - - client side - - - - - - - - - - - - - - - - - - -

    /**
     * Applies a line from the server ("state …", "start …", "play …" or "end …") as viewer sees
     * it; returns null or an error text.
     */
    public String viewerUpdate(String viewer, String line) {
        // Any exception while reading becomes an error text; for "play" the clocks are read even
        // when the move is refused.
        viewerName = viewer;
        SReader r = new SReader(line);
        String kind = r.nextWord();
        try {
            if ("state".equals(kind)) {
                readState(r);
            } else if ("start".equals(kind)) {
                readStart(r);
            } else if ("play".equals(kind)) {
                if (game == null) return "no game at table " + id;
                int source = r.nextInt();
                String err = game.makeMove(source, r.nextWord(), null);
                readClocks(r);
                if (err != null) return err;
            } else if ("end".equals(kind)) {
                // The end line replaces the local game with the one rebuilt from the JSON game
                // data.
                GameData gd = new ObjectMapper().readValue(r.rest(), GameData.class);
                SimpleGame g = gd.toGame();
                if (g == null) return "bad game at table " + id;
                game = g;
                inProgress = false;
            } else {
                return "unknown table line: " + kind;
            }
        } catch (Exception e) {
            return "bad table line: " + line + " (" + e + ")";
        }
        return null;
    }

    /**
     * clockStartMs is reset so remainingTimeSec counts down from the moment the line was read.
     */
    void readClocks(SReader r) {
        for (int i = 0; i < 3; i++) remainingMs[i] = Long.parseLong(r.nextWord());
        clockStartMs = now();
    }

    /**
     * A new id or type runs init again, which sets the seat count and time limits; with tcb null
     * no series id is drawn.
     */
    void readState(SReader r) {
        String tid = r.nextWord();
        String tt = r.nextWord();
        if (!tt.equals(type) || !tid.equals(id)) {
            init(null, tid, null, tt, null, null);
        }
        gameNum = r.nextInt();
        inProgress = r.nextInt() != 0;
        seatNum = r.nextInt();
        for (int i = 0; i < seatNum; i++) {
            names[i] = undash(r.nextWord());
            users[i] = undash(r.nextWord());
            previousNames[i] = undash(r.nextWord());
            discSeat[i] = r.nextInt() != 0;
            wins[i] = r.nextInt();
            losses[i] = r.nextInt();
            lastPts[i] = r.nextInt();
            score[i] = r.nextInt();
            ready[i] = r.nextInt() != 0;
            // The server's remaining ready time, counted down from stateTimeMs by notReadyTimeMs.
            notReadyMs[i] = Long.parseLong(r.nextWord());
        }
        for (int i = 0; i < 3; i++) gameSeats[i] = r.nextInt();
        readClocks(r);
        stateTimeMs = now();
        // The lists are replaced by the names this state line reports.
        joined = names(r);
        reconnected = names(r);
        disconnected = names(r);
        left = names(r);
    }

    /**
     * The viewer's index comes from the users of the last state line and the seats just read, so a
     * state line must have been applied first, as welcome and startGame send it. Each
     * "source:move" word is replayed, and a refused move throws, which viewerUpdate turns into an
     * error text.
     */
    void readStart(SReader r) {
        gameNum = r.nextInt();
        String gid = undash(r.nextWord());
        for (int i = 0; i < 3; i++) gameSeats[i] = r.nextInt();
        String[] pn = new String[3];
        for (int i = 0; i < 3; i++) pn[i] = undash(r.nextWord());
        readClocks(r);
        game = new SimpleGame(viewerIndex(viewerName));
        game.setId(gid);
        for (int i = 0; i < 3; i++) game.setPlayerName(i, pn[i]);
        inProgress = true;
        String m;
        while ((m = r.nextWord()) != null) {
            int c = m.indexOf(':');
            String err = game.makeMove(Integer.parseInt(m.substring(0, c)), m.substring(c + 1), null);
            if (err != null) throw new RuntimeException(err);
        }
        // A history that already ends the game leaves the table not in progress.
        if (game.isFinished()) inProgress = false;
    }
}
