/*
 * Seats a requesting player at a new three-player table with two bots. Each assign command rejects
 * a sender who is already playing and picks two bots through clientToInvite: fast bots, muppets or
 * one of each. It then creates the table and joins the sender first and both bots after. A null
 * result signals success, and a translated message reports the first failure. Each time check
 * makes non-bot clients idle over five minutes leave and removes tables held by bot groups.
 */
package net.milerel.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class BotSkatRoom extends Room {
  final boolean DBG=false;
  final String fastBotName = "xskat";
  final String []  muppetNames = new String[]{"kermit", "zoot", "theCount"};
  final int SEAT_NUM=3; // 3 player
  final int MIN_GAMES=0;
  /**
   * Limits passed to clientToInvite: 4 for muppet groups and 10000 for the fast bot group.
   */
  final int MUPPET_MAX_GAMES=4;
  final int FAST_BOT_MAX_GAMES=10000;
  public static final String TABLE_TYPE_3="XSkat3";
  public static final String TABLE_TYPE_4="XSkat4";
  public BotSkatRoom(RoomCallbacks _rcb, String _name, int _maxOccupancy,BetterRNG rng) {
    super(_rcb, _name, "botskat", false, _maxOccupancy,rng);
  }

  @Override public boolean leave(String client) {
    return super.leave(client);
  }

  @Override public void gameFinished(Table table) {
  }

  @Override public void checkTime() {
    super.checkTime();
    kickOutIdleClients();
    removeAbandonedTables();
  }

  void removeAbandonedTables() {
    List<Table> removeTables = new ArrayList<Table>();
    final String [] bots = {"xskat", "kermit", "zoot", "theCount"};
    // Matches are collected and removed after the loop, so id2Table is not changed while it is
    // being iterated.
    for (Table t : id2Table.values()) {
      if (t.onlyGroupsLeft(bots)) {
        removeTables.add(t);
      }
    }
    removeTables(removeTables);
  }

  void kickOutIdleClients() {
    long now = System.currentTimeMillis();
    ArrayList<String> toRemove = new ArrayList<String>();
    
clients:for (String client : clients.keySet()) {
        // Bot groups (the fast bot and each muppet) are never checked for idleness; the labelled
        // continue moves on to the next client.
        if (Misc.groupName(client).equals("xskat")) continue clients;
        for (String s: muppetNames) if (Misc.groupName(client).equals(s)) continue clients;
        ClientInfo ci = clients.get(client);
        // 5*60000 ms is five minutes: a client whose last action is older than now minus 300000 ms
        // is listed for removal.
        if (ci.lastActionTimeStamp < now - 5*60000) toRemove.add(client);  
    }
    // leave runs only after the scan, so the clients map is not being iterated when it is called.
    for (String client : toRemove) {
      Misc.msg("!!! remove idle client "+client+" from room "+roomId);
      leave(client);
    }
  }

  class ExecAssignXSkatXSkat extends ExecCmd {
    ExecAssignXSkatXSkat(){}
    @Override
    public String exec(String sender, SReader reader) {
      // Any positive joinNumber for the sender stops the command before bots are picked or a table
      // is created.
      if (joinNumber(sender)>0) return MiscSrv.i18n.jsonTr(
         "you are playing already");

      String bot1 = clientToInvite(fastBotName,FAST_BOT_MAX_GAMES);
      if (bot1==null)  return MiscSrv.i18n.jsonTr("{0} unavailable",fastBotName);
      String bot2 = clientToInvite(fastBotName,FAST_BOT_MAX_GAMES);
      if (bot2==null)  return MiscSrv.i18n.jsonTr("{0} unavailable",fastBotName);
      
      // The table is created only after both bots are found; the sender joins before the bots, and
      // null is the success result.
      Table t = createTable(null,null,TABLE_TYPE_3,null,true);
      if (!t.join(sender)) return MiscSrv.i18n.jsonTr("you can''t join");
      if (!t.join(bot1))  return MiscSrv.i18n.jsonTr("{0} unavailable",fastBotName);
      if (!t.join(bot2))  return MiscSrv.i18n.jsonTr("{0} unavailable",fastBotName);
      return null;
    }
  }
  
  String randomMuppet() {
    // start with a random one, not all games with bot1
    Integer[] rind = new Integer[muppetNames.length];
    for (int i=0;i<muppetNames.length;i++) rind[i]=i;
    // Arrays.asList is backed by rind, so shuffling the list permutes rind in place; the shuffle
    // uses Collections' own randomness, not the room's rng.
    Collections.shuffle(Arrays.asList(rind));
    // Tries each muppet group once in the shuffled order; for example, order 2,0,1 asks theCount,
    // then kermit, then zoot. It returns the first client found, or null after all three fail.
    for (int i=0;i<muppetNames.length;i++) {
      String muppet = muppetNames[rind[i]];
      String bot = clientToInvite(muppet,MUPPET_MAX_GAMES);
      if (bot!=null) return bot;
    }
    return null;
  }
  
  class ExecAssignXSkatMuppet extends ExecCmd {
    ExecAssignXSkatMuppet(){}
    @Override
    public String exec(String sender, SReader reader) {
      if (joinNumber(sender)>0) return MiscSrv.i18n.jsonTr(
         "you are playing already");

      String bot1 = clientToInvite(fastBotName,FAST_BOT_MAX_GAMES);
      if (bot1==null)  return MiscSrv.i18n.jsonTr("{0} unavailable",fastBotName);
      // The second seat is filled from a randomly ordered muppet group.
      String bot2 = randomMuppet();
      if (bot2==null) {
        return MiscSrv.i18n.jsonTr("{0} unavailable", "muppet");
      }
      Table t = createTable(null,null,TABLE_TYPE_3,null,true);
      if (!t.join(sender)) return MiscSrv.i18n.jsonTr("you can''t join");
      if (!t.join(bot1))  return MiscSrv.i18n.jsonTr("{0} unavailable",fastBotName);
      if (!t.join(bot2))  return MiscSrv.i18n.jsonTr("{0} unavailable", "muppet");
      return null;
    }
  }
  
  class ExecAssignMuppetMuppet extends ExecCmd {
    ExecAssignMuppetMuppet(){}
    @Override
    public String exec(String sender, SReader reader) {
      if (joinNumber(sender)>0) return MiscSrv.i18n.jsonTr(
         "you are playing already");

      String bot1 = randomMuppet();
      if (bot1==null) return MiscSrv.i18n.jsonTr("{0} unavailable", "muppet");
      String bot2 = randomMuppet();
      if (bot2==null) return MiscSrv.i18n.jsonTr("{0} unavailable", "muppet");

      Table t = createTable(null,null,TABLE_TYPE_3,null,true);
      if (!t.join(sender)) return MiscSrv.i18n.jsonTr("you can''t join");
      if (!t.join(bot1))  return MiscSrv.i18n.jsonTr("{0} unavailable", "muppet");
      if (!t.join(bot2))  return MiscSrv.i18n.jsonTr("{0} unavailable", "muppet");
      return null;
    }
  }
  
  /**
   * Built during construction by appending the three assign commands to the base room's list;
   * getSvcCmds below returns this combined array.
   */
  private ExecData[] svcCmds = Misc.combine(super.getSvcCmds(), new ExecData[] {
      new ExecData("assign_xx","a",new ExecAssignXSkatXSkat()),
      new ExecData("assign_xm","axm",new ExecAssignXSkatMuppet()),
      new ExecData("assign_mm","amm",new ExecAssignMuppetMuppet())
  });
  @Override protected ExecData[] getSvcCmds() { return svcCmds; }
}
