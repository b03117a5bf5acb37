/*
 * Holds one tournament's settings, registered players and round schedule, and steps it through the
 * waiting-for-start, waiting-for-end and finished states as time passes. Round start times are
 * fixed from the start date, with each round beginning minutesPerRound plus minutesBetweenRounds
 * after the previous one. A periodic caller invokes tick, which compares the TimeProvider clock
 * against getNextEventTime and calls nextState. Entering a round seats players at generated tables
 * and fills empty seats with numbered bots. getInfoString and fromInfoString write and read a
 * space-separated form, and the reader validates the result with checkSanity.
 */
package net.milerel.common;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Object that contains all the data for a tournament. Handles seat-generation logic and periodic tasks.
 */
public class TournamentData {
    /**
     * State codes; checkSanity accepts only values from 0 to NUM_STATES-1.
     */
    public static final int STATE_WAIT_START = 0;
    public static final int STATE_WAIT_END = 1;
    public static final int STATE_FINISHED = 2;
    private static final int NUM_STATES = 3;

    /**
     * Static and shared by all instances, so bot names stay distinct across tournaments within one
     * process.
     */
    private static int currentXSkatID = 1;

    private String name;
    private String creator;
    private int numRounds;
    private int numBlocksPerRound;
    private int numRandomRounds;
    private boolean only3tables;
    private Calendar startDate;
    private int minutesPerRound;
    private int minutesBetweenRounds;
    private int state;
    private int currentRound;

    private TimeProvider timeProvider;

    private Map<String, TournamentPlayer> registeredPlayers;
    private TournamentRound[] rounds;

    /**
     * Used only by fromInfoString, which assigns the fields itself.
     */
    private TournamentData() {
    }

    public TournamentData(
            TimeProvider timeProvider, Calendar startDate, int numRounds, int numBlocksPerRound, int numRandomRounds,
            int minutesPerRound, int minutesBetweenRounds, boolean only3tables) {
        this.numRounds = numRounds;
        this.numBlocksPerRound = numBlocksPerRound;
        this.numRandomRounds = numRandomRounds;
        this.only3tables = only3tables;
        this.minutesPerRound = minutesPerRound;
        this.minutesBetweenRounds = minutesBetweenRounds;
        this.startDate = startDate;
        // -1 means no round has started, so getNextEventTime reads rounds[0].
        currentRound = -1;

        // Runs after numRounds, the minutes and startDate are set, because it reads all of them;
        // numRounds must be at least 1 since rounds[0] is always written.
        initializeRounds();

        state = STATE_WAIT_START;
        registeredPlayers = new TreeMap<String, TournamentPlayer>();

        this.timeProvider = timeProvider;
    }

    private void initializeRounds() {
        rounds = new TournamentRound[numRounds];
        // need first round t specifically b/c of its startdate
        // is different than all others...
        rounds[0] = new TournamentRound();
        rounds[0].startTime = startDate.getTimeInMillis();

        // delta time between round start times is the time-for-round + time-before-round
        long timeBetweenRoundStartTimes = (minutesPerRound + minutesBetweenRounds) * 60 * 1000;
        for (int i = 1; i < numRounds; i++) {
            TournamentRound round = new TournamentRound();
            long lastRoundStartTime = rounds[i - 1].startTime;
            round.startTime = lastRoundStartTime + timeBetweenRoundStartTimes;
            rounds[i] = round;
        }
    }

    public TournamentData(
            Calendar startDate, int numRounds, int numBlocksPerRound, int numRandomRounds, int minutesPerRound, int minutesBetweenRounds, boolean only3tables) {
        this(new TimeProvider(), startDate, numRounds, numBlocksPerRound, numRandomRounds, minutesPerRound, minutesBetweenRounds, only3tables);
    }

    public String getInfoString() {
        // Space-separated fields in the order fromInfoString reads them, then the player count and
        // each player's info, then each round's start millis.
        String s = String.format("%s %s %d %d %d %d %d %d %d %d %d",
                name, creator, numRounds, numBlocksPerRound, numRandomRounds, only3tables ? 1 : 0, startDate.getTimeInMillis(), minutesPerRound, minutesBetweenRounds, state, currentRound);
        // The player and schedule parts each begin with a leading space, which keeps the tokens
        // separated.
        s += getPlayerString();
        s += getScheduleString();
        return s;
    }

    private String getScheduleString() {
        String s = "";
        for (int i = 0; i < numRounds; i++) {
            s += String.format(" %d", rounds[i].startTime);
        }
        return s;
    }

    public String getPlayerString() {
        StringBuffer sb = new StringBuffer();
        // Player count first, so a reader knows how many "name userName score" triples follow.
        sb.append(String.format(" %d", registeredPlayers.size()));
        for (TournamentPlayer player : registeredPlayers.values()) {
            sb.append(" ").append(player.getInfoString());
        }
        return sb.toString();
    }

    /**
     * Copies only the settings. Name, creator, players and progress are not carried over, so the
     * copy starts in STATE_WAIT_START with no players.
     */
    public static TournamentData fromExisting(TournamentData data, Calendar startDate) {
        return new TournamentData(
                startDate, data.numRounds, data.numBlocksPerRound, data.numRandomRounds,
                data.minutesPerRound, data.minutesBetweenRounds, data.only3tables);
    }

    public static TournamentData fromInfoString(SReader sr) {
        return fromInfoString(new TimeProvider(), sr);
    }

    /**
     * Expected tokens: name, creator, numRounds, blocks, random rounds, only3 flag, start millis,
     * minutes per round, minutes between, state, current round, player count and each player's
     * name, user name and score. Round times are recomputed.
     */
    public static TournamentData fromInfoString(TimeProvider tp, SReader sr) {
        // Fields are read in the order getInfoString writes them. The round start times at the end
        // are not read, because initializeRounds recomputes them.
        TournamentData td = new TournamentData();
        td.timeProvider = tp;
        td.name = sr.nextWord();
        td.creator = sr.nextWord();
        td.numRounds = Integer.parseInt(sr.nextWord());
        // Checked before the rounds array is sized; a non-numeric value here throws
        // NumberFormatException outside the try block.
        if ( ( td.numRounds > 100 ) || ( td.numRounds <= 0 ) ) {
            throw new RuntimeException( "rounds > 100 or < 0" );
        }
        try {
            td.numBlocksPerRound = Integer.parseInt(sr.nextWord());
            td.numRandomRounds = Integer.parseInt(sr.nextWord());
            td.only3tables = Integer.parseInt(sr.nextWord()) != 0;
            // now() only supplies a Calendar instance; its time is then replaced by the stored
            // millis.
            td.startDate = td.timeProvider.now();
            td.startDate.setTimeInMillis(Long.parseLong(sr.nextWord()));
            td.minutesPerRound = Integer.parseInt(sr.nextWord());
            td.minutesBetweenRounds = Integer.parseInt(sr.nextWord());
            td.state = Integer.parseInt(sr.nextWord());
            td.currentRound = Integer.parseInt(sr.nextWord());
            td.initializeRounds();

            td.registeredPlayers = new TreeMap<String, TournamentPlayer>();
            int numRegisteredPlayers = Integer.parseInt(sr.nextWord());
            for (int i = 0; i < numRegisteredPlayers; i++) {
                TournamentPlayer player = new TournamentPlayer(sr.nextWord());
                player.userName = sr.nextWord();
                player.score = Integer.parseInt(sr.nextWord());
                // Keyed by name, so a repeated name replaces the earlier entry.
                td.registeredPlayers.put(player.name, player);
            }

        } catch (Exception e) {
           e.printStackTrace();
           throw new RuntimeException( "corrupt" );
        }
        // Validation runs last, so loaded data whose next event already lies in the past is
        // rejected.
        td.checkSanity();
        return td;
    }

    /**
     * Allowed only in STATE_WAIT_START, which also holds between rounds; a repeated name throws.
     */
    public void registerPlayer(String player) {
        if (state != STATE_WAIT_START) {
            throw new RuntimeException("The registration period has passed.");
        }
        if (registeredPlayers.containsKey(player)) {
            throw new RuntimeException( "player already registered in tournament: " + player );
        }
        registeredPlayers.put(player, new TournamentPlayer(player));
    }

    public void unregisterPlayer(String player) {
        if (!isPlayerRegistered(player)) {
            throw new RuntimeException( "player not registered in tournament: " + player );
        }
        registeredPlayers.remove(player);
    }

    /**
     * Each check throws a RuntimeException. Limits are a name of 3 to 8 characters, 1–24 blocks, 0
     * to numRounds random rounds, 1–180 minutes per round, at most 1000 players, and currentRound
     * from -1 to numRounds-1.
     */
    public void checkSanity() {
        if ( name == null || name.length() < 3  || name.length() > 8  ) {
            throw new RuntimeException( "name too short or too long: " + name );
        }

        if ( numBlocksPerRound < 1 || numBlocksPerRound > 24 )  {
            throw new RuntimeException( "numBlocksPerRound out of range" );
        }
        if ( numRandomRounds < 0 || numRandomRounds > numRounds )  {
            throw new RuntimeException( "numRandomRounds out of range" );
        }
        if ( minutesPerRound < 1 || minutesPerRound > 180 )  {
            throw new RuntimeException( "minutesPerRound suspect" );
        }

        if ( getNumPlayers() < 0 || getNumPlayers() > 1000 ) {
            throw new RuntimeException( "numPlayers suspect" );
        }

        if ( state < 0 || state >= NUM_STATES ) {
            throw new RuntimeException( "state corrupt" );
        }

        if ( currentRound < -1 || currentRound >= numRounds )  {
            throw new RuntimeException( "currentRound out of range" );
        }


        try {
            // Any failure, including a null startDate, is reported as "date corrupt".
            if ( year()  < 2010 || year() > 2050 ) {
                throw new Exception();
            }
        } catch (Throwable t) {
            throw new RuntimeException( "date corrupt" );
        }

        long nowMillis = timeProvider.now().getTimeInMillis();
        long thenMillis = getNextEventTime();
        if ( thenMillis < nowMillis ) {
            throw new RuntimeException( "tour data error: scheduled in the past " + ( thenMillis - nowMillis ) );
        }
    }

    public int year() throws Exception {
        return this.startDate.get( Calendar.YEAR );
    }

    public int month() throws Exception {
        return this.startDate.get( Calendar.MONTH );
    }

    public int day() throws Exception {
        return this.startDate.get( Calendar.DAY_OF_MONTH );
    }

    public String getName() {
        return name;
    }

    public String getCreator() {
        return creator;
    }

    public int getNumPlayers() {
        return registeredPlayers.size();
    }

    public boolean isPlayerRegistered(String player) {
        return registeredPlayers.containsKey(player);
    }

    /**
     * Returns a new set, so changing it leaves the map alone, but the player objects are shared.
     */
    public Set<TournamentPlayer> getRegisteredPlayers() {
        return new HashSet<TournamentPlayer>(registeredPlayers.values());
    }

    public int getState() {
        return state;
    }

    public TournamentRound getCurrentRound() {
        if (currentRound == -1) {
            throw new RuntimeException("Tournament hasn't started yet.");
        }
        return rounds[currentRound];
    }

    /**
     * Advances at most one state per call and returns true when it does, so a caller that falls
     * behind by several events needs several ticks to catch up.
     */
    public boolean tick() {
        if (state == STATE_FINISHED) {
            return false;
        }

        long nowMillis = timeProvider.now().getTimeInMillis();
        long thenMillis = getNextEventTime();
        if (nowMillis < thenMillis) {
            // Nothing to do.
            return false;
        }

        // Enough time has elapsed for the next state transition.
        nextState();

        return true;
    }

    /**
     * In STATE_WAIT_START the next event is the start of the following round; in STATE_WAIT_END it
     * is the current round's start plus its length. Example: a round starting at 10:00 with 60
     * minutes ends at 11:00.
     */
    public long getNextEventTime() {
        long thenMillis = 0;
        if (state == STATE_WAIT_START) {
            thenMillis = rounds[currentRound + 1].startTime;
        } else if (state == STATE_WAIT_END) {
            thenMillis = rounds[currentRound].startTime + minutesPerRound * 60 * 1000;
        } else {
            Misc.err("illegal state in getNextEventTime");
        }
        return thenMillis;
    }

    /**
     * STATE_FINISHED has no case, so a call in that state changes nothing.
     */
    public void nextState() {
        switch (state) {
            case STATE_WAIT_START:
                // Checked each time a round would start; with no players the tournament ends
                // without seating anyone.
                if (getNumPlayers() == 0) {
                    // nobody registered: finish right away
                    state = STATE_FINISHED;
                } else {
                    state = STATE_WAIT_END;
                    currentRound++;
                    seatPlayers();
                }
                break;
            case STATE_WAIT_END:
                // Example: with 3 rounds, the end of round index 2 finishes the tournament;
                // earlier rounds return to waiting for the next start.
                if (currentRound < numRounds - 1) {
                    state = STATE_WAIT_START;
                } else {
                    state = STATE_FINISHED;
                }
                break;
        }
    }

    /**
     * Seating order comes from the end of the sorted list, so in ranked rounds the highest scores
     * fill the first tables.
     */
    private void seatPlayers() {
        ArrayList<TournamentPlayer> players = new ArrayList<TournamentPlayer>();
        for (TournamentPlayer player : registeredPlayers.values()) {
            players.add(player);
        }

        if (isRandomRound()) {
            // The shuffle uses the default random source, not a supplied one.
            Collections.shuffle(players);
        } else {
            // List is numerically sorted by points.
            Collections.sort(players);
        }

        // now that we have sorted the players,
        // distribute them among the tables.
        TournamentRound round = rounds[currentRound];
        TournamentTableGenerator gen = new TournamentTableGenerator(players.size(), only3tables);
        round.tables = gen.generateTables();

        // players are taken from the end of the list; missing seats get bots
        for (int i = 0; i < round.tables.size(); i++) {
            // The table's type string is parsed as its seat count.
            fillTable(players, round.tables.get(i), Integer.valueOf(round.tables.get(i).type));
        }
    }

    private boolean isRandomRound() {
        return currentRound < numRandomRounds;
    }

    /**
     * Fills seats 0 to numSeats-1 from the end of players, and each seat left once the list is
     * empty gets a newly registered bot. Example: 2 players left and 3 seats gives seats 0 and 1
     * to players and seat 2 to a bot.
     */
    private void fillTable(ArrayList<TournamentPlayer> players, TournamentTable table, int numSeats) {
        for (int i = 0; i < numSeats; i++) {
            if (players.size() == 0) {
                table.players[i] = registeredPlayers.get(getNewXSkat());
            } else {
                table.players[i] = players.remove(players.size() - 1);
            }
        }
    }

    private String getNewXSkat() {
        // Produces names "xskat:1", "xskat:2" and so on from the static counter.
        String player = String.format("xskat:%d", currentXSkatID++);
        // Bots are registered as players, so they collect scores, count in getNumPlayers and can
        // appear in getTopPlayers.
        registeredPlayers.put(player, new TournamentPlayer(player));
        return player;
    }

    public boolean inProgress() {
        return getState() == STATE_WAIT_END;
    }

    public boolean isFinished() {
        return state == STATE_FINISHED;
    }

    public int getNumBlocksPerRound() {
        return numBlocksPerRound;
    }

    /**
     * The seat index lines up with getLastPts, so the points from seat i go to the player
     * registered under that seat's name.
     */
    public void updatePlayerScores(Table table) {
        String[] players = table.getPlayersAtTable();
        for (int i = 0; i < players.length; i++) {
            String player = players[i];
            if (player != null) {
                registeredPlayers.get(player).score += table.getLastPts(i);
            }
        }
    }

    /**
     * Re-keys the entry under newName while keeping the same object, so its score and penalties
     * carry over.
     */
    public void swapInNewUser(String oldName, String newClient, String newName) {
        registeredPlayers.put( newName, registeredPlayers.get( oldName ) );
        registeredPlayers.remove( oldName );

        registeredPlayers.get( newName ).name = newName;
        registeredPlayers.get( newName ).userName = newClient;
    }

    /**
     * Example: 5 rounds with currentRound 1 leaves 3; before the start (-1) all 5 remain.
     */
    public int numRemainingRounds() {
        return ( ( numRounds - 1 ) - currentRound );
    }

    /**
     * Always returns three slots ordered highest score first; with fewer than three players the
     * rest stay null.
     */
    public TournamentPlayer[] getTopPlayers() {
        TournamentPlayer[] p= { null, null, null };

        ArrayList<TournamentPlayer> players = new ArrayList<TournamentPlayer>();
        for (TournamentPlayer player : registeredPlayers.values()) {
            players.add(player);
        }

        // highest score first
        Collections.sort(players, Collections.reverseOrder());

        for ( int i =0; i<3 && i<players.size(); i++ )  p[i] = players.get( i );

        return p;
    }
}
