/*
 * Runs a "rush" room that keeps idle tables merged into three-seat tables by moving human clients
 * between tables and filling any free seats with players from the bot group. fillSeats does the
 * work. It gathers idle tables holding one or two clients and merges them through moveClient,
 * which evicts a bot whenever the target table is full. It then adds bots to tables that are still
 * short of seats and removes tables left without clients. It runs on every checkTime tick after
 * idle clients are removed, and when a client sends "assign", in which case that client enters as
 * an entry with no table.
 */
package net.milerel.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

public class RushSkatRoom extends Room {
    final boolean DBG=false; 
    final String botName="xskat";
    final int SEAT_NUM=3;
    final int MIN_GAMES=0;
    public static final String TABLE_TYPE_3 = "3";
    public static final String TABLE_TYPE_4 = "4";


    public RushSkatRoom(RoomCallbacks _rcb,
			String _name, int _maxOccupancy, BetterRNG rng) {
	super(_rcb, _name, "rush", false, _maxOccupancy, rng);
    }
 
    public boolean leave(String client)  {
	return super.leave(client);
    }

    /** collects players from a table (bots, clients) */
    void getPlayers(Table t, List<String> bots, List<String> clients) {
	bots.clear();
	clients.clear();
	for(int i=0; i<t.getSeatNum(); i++) {
	    String c = t.getPlayerAtTable(i);
	    if (c!=null) {
		if (Misc.groupName(c).equals(botName)) 
		    bots.add(c);
		else
		    clients.add(c);
	    }
	}
    }

    /**
     * Snapshot of one table's occupants used while regrouping. table is null only for the entry
     * that stands for a newly assigning client who has no seat yet.
     */
    class IdleTable {
	Table table;
	List<String> bots = new ArrayList<String>();
	List<String> clients = new ArrayList<String>();
    }

    /**
     * Moves the last client of t1 to t2. If t2 already holds SEAT_NUM players, its last bot leaves
     * first to free a seat. The combined client count must not change. Example: t1 has 1 client
     * and t2 has 2 clients plus 1 bot, so the bot leaves, the client joins, and t2 ends with 3
     * clients.
     */
    void moveClient(IdleTable t1, IdleTable t2) {
	assert t1!=t2;

	if (t1.clients.size() == 0) 
	    Misc.err("no client left to move");

	int cBefore = t1.clients.size() + t2.clients.size();

	String client = t1.clients.remove(t1.clients.size() - 1);
	// A null table means the client is not seated anywhere, so there is nothing to leave.
	if (t1.table != null) {
	    String r = t1.table.leaveTable(client, true);
	    if (r != null)
		Misc.err("client can't leave: " + client + " : " + r);
	}
	if (t2.bots.size() + t2.clients.size() == SEAT_NUM) {
	    if (t2.bots.size() == 0) 
		Misc.err("can't remove bot");	    
	    String bot = t2.bots.remove(t2.bots.size() - 1);
	    String r = t2.table.leaveTable(bot, true);
	    if (r != null)
		Misc.err("bot can't leave: " + bot + " : " + r);
	}
						 
	if (! t2.table.join(client)) 
	    Misc.err("client can't join: " + client);

	t2.clients.add(client);

	if (cBefore != t1.clients.size() + t2.clients.size()) 
	    Misc.err("move failed");
    }

    private void fillSeats(String newClient) {
	/* check whether there are bots, otherwise don't fill in bots */
	boolean botPresent=false;
	// Bots are added later only if at least one bot client is already in the room.
	for(String c : clients.keySet()) {
	    if (Misc.groupName(c).equals(botName)) {
		botPresent = true;
		break;
	    }
	}
	    

	Stack<IdleTable> c1 = new Stack<IdleTable>(); // tables - c - -
	Stack<IdleTable> c2 = new Stack<IdleTable>(); // tables - c + -
	List<Table> destroyTables = new ArrayList<Table>();

	// collect idle tables
	for(Table t : id2Table.values()) {
	    // Tables in play or with a disconnected client are never regrouped.
	    if (t.getInProgress() || t.hasDisconnectedClient()) 
		continue;
		
	    IdleTable it = new IdleTable();
	    it.table = t;
	    getPlayers(t, it.bots, it.clients);
	    int bn = it.bots.size();
	    int cn = it.clients.size();
	    // table is full, and pot empty: OK
	    if (bn + cn == SEAT_NUM && t.getGameNum() < 0) continue;
	    // Tables with zero or three clients go on neither stack and are handled by the final pass.
	    if (cn==1) c1.push(it);
	    if (cn==2) c2.push(it);
	}

	// randomize order
	Collections.shuffle(c1, rng);
	Collections.shuffle(c2, rng);

	if (newClient != null) { // push new client on stack
	    IdleTable it = new IdleTable();
	    it.table=null; it.clients.add(newClient);
	    // Pushed after shuffling, so the new client is the first entry popped.
	    c1.push(it);
	}

	// 1+1+1 -> 0+3-bots
	while(c1.size() >= SEAT_NUM) {
	    IdleTable t1 = c1.pop();
	    IdleTable t2 = c1.pop();
	    IdleTable t3 = c1.pop();
	    moveClient(t1, t3);
	    moveClient(t2, t3);
	}

	// 2+2+2 -> 0+3+3
	while(c2.size() >= SEAT_NUM) {
	    IdleTable t1 = c2.pop();
	    IdleTable t2 = c2.pop();
	    IdleTable t3 = c2.pop();
	    moveClient(t1, t2);
	    moveClient(t1, t3);
	}

	// 1+2 -> 3
	while(c1.size() > 0 && c2.size() > 0) {
	    IdleTable t1 = c1.pop();
	    IdleTable t2 = c2.pop();
	    moveClient(t1, t2);
	}

	// 1+1 -> 2
	while(c1.size() >= 2) {
	    IdleTable t1 = c1.pop();
	    IdleTable t2 = c1.pop();
	    moveClient(t1, t2);
	}

	// 1+ has no table
	if (c1.size() > 0 && c1.peek().table == null) {
	    Table t = createTable(null, null, TABLE_TYPE_3, null, true); 
	    if (! t.join(newClient))
		Misc.err("can't add client");
	    // will be filled with bot below
	}

	// remaining tables
	for(Table t : id2Table.values()) {
	    // tables with games in progress no change
	    if (!t.getInProgress()) {
		IdleTable it = new IdleTable();
		getPlayers(t, it.bots, it.clients);
		int bn = it.bots.size();
		int cn = it.clients.size();
		// table is full, and pot empty: OK
		if (bn + cn == SEAT_NUM && t.getGameNum() < 0) continue;

		// Tables emptied by the moves above end up here and are removed after the loop.
		if (cn==0) {
		    // destroy tables without client
		    destroyTables.add(t);
		} else {
		    // 1 or 2 clients + bots
		    // fill free seats with bots
		    if (bn + cn < SEAT_NUM && botPresent) {
			for(; bn + cn < SEAT_NUM; bn++) {
			    // Integer.MAX_VALUE is passed as the play-count limit when asking for a bot of
			    // group "xskat".
			    String toInvite = t.clientToInvite("xskat", Integer.MAX_VALUE);
			    if (toInvite == null)
				Misc.msg("!!! bot not available!");
			    else
				if (! t.join(toInvite))
				    Misc.msg("!!! can't add bot");
			}
		    }
		}
	    }

	}

	removeTables(destroyTables);	


    }


    public void gameFinished(Table table) {
    }

    public void checkTime() {
	super.checkTime();
	
	kickOutIdleClients();

	fillSeats(null);
    }


    void kickOutIdleClients() {
	long now = System.currentTimeMillis();
	ArrayList<String> toRemove = new ArrayList<String>();

	for(String client: clients.keySet()) {
	    if (Misc.groupName(client).equals(botName))
		continue;
	    ClientInfo ci = clients.get(client);
	    // Idle limit is 5*60*1000 = 300000 ms without an action.
	    if (ci.lastActionTimeStamp < now - 5*60*1000L) {
		// client was idle for too long; remove from room
		toRemove.add(client);
	    }
	}
	// Removal happens after the loop so the clients map is not changed while it is iterated.
	for(String client: toRemove) {
	    Misc.msg("!!! remove idle client " + client +  
		     " from room " + roomId);
	    leave(client);
	}
    }

    /////////// SRV ///////////////
    class ExecAssign extends ExecCmd {
	public String exec(String sender, SReader reader) {
	    // A sender for whom joinNumber is above zero is refused, so only unseated clients are
	    // placed.
	    if (joinNumber(sender) > 0)
		return MiscSrv.i18n.jsonTr("you are playing already");

	    fillSeats(sender);
	    return null;
	}
    }

    /**
     * Extends the inherited service commands with "assign" (short form "a").
     */
    private ExecData [] svcCmds = Misc.combine(super.getSvcCmds(), new ExecData[] {
	    new ExecData("assign", "a", new ExecAssign()),
	});


    protected ExecData[] getSvcCmds() {
	return svcCmds;
    }

}
