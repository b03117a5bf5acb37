package net.milerel.common;

/**
 * What the server knows of a client: permission, languages, game counts and rating, and its bot
 * group ("xskat" for "xskat:3", the id itself for a person).
 */
public class ClientData {

    int permission = 0;
    String[] languages;
    int totalGames = 0;
    double rating = 0;
    int disconnect = 0;
    int timeout = 0;
    String group;

    public ClientData(String id, String lang) {
        languages = new String[]{lang};
        group = Misc.groupName(id);
    }

    public int getPermission() {
        return permission;
    }

    public String languageString() {
        return String.join(",", languages);
    }

    public int totalGames() {
        return totalGames;
    }

    public double rating() {
        return rating;
    }

    public int getDisconnect() {
        return disconnect;
    }

    public int getTimeout() {
        return timeout;
    }

    public String getGroup() {
        return group;
    }

    // counted by the table at each game end
    public void gamePlayed(boolean timedOut, boolean disconnected) {
        totalGames++;
        if (timedOut) timeout++;
        if (disconnected) disconnect++;
    }
}
