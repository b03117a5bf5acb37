/*
 * STAND-IN bot for the stand-in server: an in-process player ("xskat:1", "kermit:1", ...) that
 * follows its tables through the lines the tables send it, presses ready on the next tick and
 * plays the first move its view of the game accepts (at most 18 in the bidding).
 */
package net.milerel.stubs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.milerel.common.SReader;
import net.milerel.common.SimpleGame;
import net.milerel.common.SimpleState;
import net.milerel.common.Table;

class StandInBot {

    final StandInServer server;
    final String id;
    // "room table" -> this bot's view of the table
    final Map<String, Table> views = new HashMap<>();
    final Map<String, Integer> actedAt = new HashMap<>();
    // "room table" -> the ready command for the next tick
    final Map<String, String> readyCmds = new LinkedHashMap<>();

    StandInBot(StandInServer server, String id) {
        this.server = server;
        this.id = id;
    }

    void tick() {
        for (String c : readyCmds.values()) server.botCommand(id, c);
        readyCmds.clear();
    }

    // a line for this bot: only "room <r> table <t> <kind> <rest>" matters
    void receive(String msg) {
        SReader r = new SReader(msg);
        if (!"room".equals(r.nextWord())) return;
        String room = r.nextWord();
        if (!"table".equals(r.nextWord())) return;
        String tid = r.nextWord();
        String rest = r.rest();
        String kind = rest.split(" ", 2)[0];
        String key = room + " " + tid;
        if (kind.equals("join")) {
            views.put(key, new Table(null));
            return;
        }
        if (kind.equals("left")) {
            views.remove(key);
            readyCmds.remove(key);
            return;
        }
        Table t = views.get(key);
        if (t == null || kind.equals("yell")) return;
        String err = t.viewerUpdate(id, rest);
        if (err != null) return;
        String cmd = "room " + room + " table " + tid + " " + t.getViewerName() + " ";
        int seat = t.playerAtTableIndex(t.getViewerName());
        if (kind.equals("state") && seat >= 0 && !t.getReady(seat) && !t.getInProgress()) {
            readyCmds.put(key, cmd + "ready");
        }
        if ((kind.equals("start") || kind.equals("play")) && t.getInProgress()) {
            SimpleGame g = t.getGame();
            int gi = t.playerInGameIndex(t.getViewerName());
            Integer acted = actedAt.get(key);
            if (gi >= 0 && g.getToMove() == gi && (acted == null || acted != g.getStateNum())) {
                actedAt.put(key, g.getStateNum());
                server.botCommand(id, cmd + "play " + choose(g));
            }
        }
    }

    static String choose(SimpleGame g) {
        ArrayList<String> legal = g.getLegalMoves();
        SimpleState s = g.getCurrentState();
        if (s.getPhase() == 1 && s.getMaxBid() > 0 && legal.contains("p")) return "p";
        return legal.isEmpty() ? "p" : legal.get(0);
    }
}
