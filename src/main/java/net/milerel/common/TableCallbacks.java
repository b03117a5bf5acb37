/*
 * Operations a table calls back into its owner for: sending messages, looking up client data,
 * inviting bots or clients by group, saving and archiving games and tables, issuing game and
 * series ids, and reporting finished games.
 */
package net.milerel.common;

public interface TableCallbacks {
    void send(String to, String msg);
    void fillInGameData(SimpleGame sg);
    ClientData getClientData(String userName, boolean create);
    String clientToInvite(String group, int maxPlayCount);
    boolean communicationAllowed(String player);
    long saveGame(SimpleGame game);
    void saveTable(String tableId, StringBuffer info);
    String archive(Table table, StringBuffer input);
    long nextGameId();
    long nextSeriesId();
    boolean isShuttingDown();
    public void gameFinished(Table table);
}
