/*
 * Runs a room that quickly seats a user at a new 3-seat table together with two bots. The assign
 * commands differ only in which bots fill the other seats (two xskat, xskat plus a muppet, or two
 * muppets) and in whether the user joins before or after them. Each check tick also removes
 * clients outside the bot groups whose last action is more than five minutes old. Finished games
 * need no room-level handling.
 */
package net.milerel.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class XSkatRoom extends Room {

	final boolean DBG=false ;  // for debugging only
	final String xskatName = "xskat";
	/**
	 * Group names of the muppet bots. Like xskat, these are exempt from idle removal, and
	 * randomMuppet picks among them.
	 */
	final String [] muppetNames={"kermit","zoot","theCount"};
	final int SEAT_NUM=3;      // default seat number
	final int MIN_GAMES=0;

	public static final String TABLE_TYPE_3 = "XSkat3";
	public static final String TABLE_TYPE_4 = "XSkat4";
	
	public XSkatRoom(RoomCallbacks _rcb,String _name,int _maxOccupancy,BetterRNG rng) {
		super(_rcb,_name,"xskat",false,_maxOccupancy,rng);
	}
	
	public boolean leave(String client) {
		return super.leave(client);
	}

	public void gameFinished(Table t) {
	}

	public void checkTime() {
		super.checkTime();
		kickOutIdleClients();
	}

	/**
	 * Collects candidates first and calls leave in a second loop, so the clients map is not
	 * changed while its key set is being walked.
	 */
	void kickOutIdleClients(){
		long now=System.currentTimeMillis();
		ArrayList<String> toRemove=new ArrayList<String>();
		clientLoop: for (String client:clients.keySet()){
			if ( Misc.groupName(client).equals(xskatName) ) continue;
			for ( String s:muppetNames ) if ( Misc.groupName(client).equals(s) ) {
				continue clientLoop;
			}
			ClientInfo ci=clients.get(client);
			// Idle means the last action was more than 300000 ms, five minutes, before now.
			if ( ci.lastActionTimeStamp < now-5*60*1000 ) toRemove.add(client);
		}
		for ( String client:toRemove) {
			Misc.msg("!!! remove idle client "+client+" from room "+roomId);
			leave(client);
		}
	}

	
	class IdleTable {
		Table table;
		List<String> bots=new ArrayList<String>();
		List<String> clients=new ArrayList<String>();
	}

	/**
	 * Seats the user first at a fresh 3-seat table, then invites two xskat bots one at a time. Any
	 * failed join returns an error text; null means success.
	 */
	class ExecAssign extends ExecCmd {
		public String exec(String id,SReader reader) {
			if (joinNumber(id) > 0)
				return Misc.i18n.jsonTr("you are playing already");
			Table t = createTable(null, null, TABLE_TYPE_3, null, true);
			if (!t.join(id))
				return Misc.i18n.jsonTr("you can''t join");
			// Gives a bot name, or null when none is available, plus a count. The second call is
			// made after the first bot has joined.
			Pair<String, Integer> botAndCount = t.clientToInvite("xskat");
			if (botAndCount.first != null && t.join(botAndCount.first)) {
				botAndCount = t.clientToInvite("xskat");
				if (botAndCount.first != null && t.join(botAndCount.first))
					return null;
			}
			return Misc.i18n.jsonTr("{0} can''t join","xskat");
		}
	}

	/**
	 * Both xskat bots join before the user. The error text names xskat if either bot is missing or
	 * fails to join.
	 */
	class ExecAssignXSkatXSkat extends ExecCmd {
		public String exec(String id,SReader reader) {
			if (joinNumber(id) > 0)
				return Misc.i18n.jsonTr("you are playing already");
			Table t = createTable(null, null, TABLE_TYPE_3, null, true);			
			Pair<String, Integer> botAndCount = t.clientToInvite("xskat");
			if (botAndCount.first != null && t.join(botAndCount.first)) {
				botAndCount = t.clientToInvite("xskat");
				if (botAndCount.first != null && t.join(botAndCount.first)) {
					if (!t.join(id))
						return Misc.i18n.jsonTr("you can''t join");
					return null;
				}
			}
			return Misc.i18n.jsonTr("{0} unavailable","xskat");
		}
	}
	
	// picks the available muppet with the lowest count, ties broken by random order
	String randomMuppet(Table t) {
		// Returns null when no muppet group has a client to offer. With counts kermit 2, zoot 1
		// and theCount 1, either zoot or theCount is picked.
		String bestBot=null;
		int minCount=Integer.MAX_VALUE;
		Integer [] rind=new Integer[muppetNames.length];
		for (int i=0;i<muppetNames.length;i++) rind[i]=i;
		Collections.shuffle(Arrays.asList(rind));
		for (int i=0;i<muppetNames.length;i++) {
			String muppet=muppetNames[rind[i]];
			Pair<String, Integer> botAndCount = t.clientToInvite(muppet);
			if ( botAndCount.first!=null) if ( botAndCount.second<minCount ) {
				minCount=botAndCount.second;
				bestBot=botAndCount.first;
			}
		}
		if ( bestBot!=null ) Misc.msg("INVITE "+bestBot+" "+minCount);
		return bestBot;
	}

	/**
	 * Seats an xskat bot, then a muppet, then the user; the error text names whichever kind of bot
	 * could not join.
	 */
	class ExecAssignXSkatMuppet extends ExecCmd {
		public String exec(String id,SReader reader) {
			if (joinNumber(id) > 0)
				return Misc.i18n.jsonTr("you are playing already");
			Table t = createTable(null, null, TABLE_TYPE_3, null, true);
			Pair<String, Integer> botAndCount = t.clientToInvite("xskat");
			if (botAndCount.first != null && t.join(botAndCount.first)){
				String muppet = randomMuppet(t);
				if (muppet != null && t.join(muppet)){
					if (!t.join(id))
						return Misc.i18n.jsonTr("you can''t join");
					return null;
				}
				return Misc.i18n.jsonTr("{0} unavailable","muppet");
			}
			return Misc.i18n.jsonTr("{0} unavailable","xskat");
		}
	}

	/**
	 * Two muppets are chosen by separate randomMuppet calls, the second one seeing the table after
	 * the first muppet joined; the user joins last.
	 */
	class ExecAssignMuppetMuppet extends ExecCmd {
		public String exec(String id,SReader reader) {
			if (joinNumber(id) > 0)
				return Misc.i18n.jsonTr("you are playing already");
			Table t = createTable(null, null, TABLE_TYPE_3, null, true);
			String muppet = randomMuppet(t);
			if (muppet != null && t.join(muppet)){
				muppet = randomMuppet(t);
				if (muppet != null && t.join(muppet)){
					if (!t.join(id))
						return Misc.i18n.jsonTr("you can''t join");
					return null;
				}
				return Misc.i18n.jsonTr("{0} unavailable","muppet");
			}
			return Misc.i18n.jsonTr("{0} unavailable","muppet");
		}
	}
	
	
	/**
	 * "assign" seats the user after two xskat bots; "axm" and "amm" select the muppet variants.
	 */
	private ExecData [] svcCmds=Misc.combine(super.getSvcCmds(),new ExecData[]{
		new ExecData("assign","a",new ExecAssignXSkatXSkat()),
		new ExecData("assign_xm","axm",new ExecAssignXSkatMuppet()),
		new ExecData("assign_mm","amm",new ExecAssignMuppetMuppet()),
		});

	protected ExecData [] getSvcCmds() { return svcCmds; }

	
}
