/*
 * Host services a Room depends on: sending text to clients, client data, game and table saving and
 * archiving, game and series ids, shutdown state and a mutex object.
 */
package net.milerel.common;

public interface RoomCallbacks {

    void send(String client, String msg);
    void fillInGameData(SimpleGame sg);
    ClientData getClientData(String client, boolean connected);
    String clientToInvite(String invPlayer, Room room, int maxPlayCount);
    boolean communicationAllowed(String client);
    long saveGame(SimpleGame sg);
    void saveTable(String tableId, StringBuffer sb);
    String archive(Table table, StringBuffer sb);
    long nextGameId();
    long nextSeriesId();
    boolean isShuttingDown();
    Object getMutex();
}
