/*
 * One tournament entrant: name, user name, accumulated score, and counters for disconnects,
 * penalties and not-ready time. Ordering by score lets tournament code sort entrants ascending or,
 * reversed, highest first.
 */
package net.milerel.common;

public class TournamentPlayer implements Comparable<TournamentPlayer> {
    public static final int MAX_PENALTIES = 3;
    public static final int MAX_NOT_READY_TIME = 3 * 60 * 1000;
    String name;
    String userName;

    int score = 0;
    long disconnectTime = -1;
    int numPenalties = 0;
    long notReadyTime = 0;

    TournamentPlayer(String name) {
        this.name = name;
        this.userName = name;
    }

    public boolean replacedByBot() {
        // A name containing "!" marks an entrant that has been replaced by a bot.
        return name.contains("!");
    }

    public int compareTo(TournamentPlayer p) {
        // Ascending by score; equal scores compare as equal.
        return score - p.score;
    }

    public String getInfoString() {
        return String.format("%s %s %d", name, userName, score);
    }
}
