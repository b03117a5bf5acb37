/*
 * Runs a scheduled card tournament inside a room. checkTime drives the tournament clock: when it
 * reaches the wait-end state, it builds the current round's tables and seats the players, putting
 * bots in for anyone absent. While a round is in progress, each tick penalizes players who stay
 * disconnected, stay not ready too long or run low on game clock, and hands their seats to bots.
 * gameFinished scores each game, swaps eligible bots back out and tears a table down once all of
 * its blocks are played. Every command handler reads the shared tournament field, which setData
 * and cancelTournament replace.
 */
package net.milerel.common;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.regex.Pattern;

public class TournamentRoom extends Room {
	/**
	 * One minute in milliseconds. A player who keeps missing from the client lookup for at least
	 * this long is penalized and replaced by a bot.
	 */
	private static final int MAX_DISCONNECT_TIME = 1 * 60 * 1000;
	/**
	 * Null means no tournament is set; summary and roomInfo then fall back to the base room
	 * output.
	 */
	TournamentData tournament = null;
	/**
	 * Wall-clock time of the previous checkTime call, or -1 before the first call;
	 * updateNotReadyTimes measures elapsed time against it.
	 */
	long lastCheckTime = -1L;

	public TournamentRoom(RoomCallbacks _rcb, String _name, int _maxOccupancy, BetterRNG rng) {
		super(_rcb, _name, "tour", false, _maxOccupancy, rng);
	}

	@Override
	public String summary() {
		// Appends the registered player count, or 0 when there is no tournament.
		int numPlayers = tournament != null ? tournament.getNumPlayers() : 0;
		return super.summary() + " " + numPlayers;
	}
	
	@Override
	String roomInfo() {
		if (tournament != null)
			return super.roomInfo() + " " + tournament.getInfoString();
		return super.roomInfo();
	}
	
	@Override
	public void checkTime() {
		// On the first tick the baseline is set to now, so the first not-ready delta is near zero
		// rather than the whole epoch time.
		if (lastCheckTime == -1L)
			lastCheckTime = Calendar.getInstance().getTimeInMillis();
		if (tournament != null) {
			// The penalty passes run in this order and only while the tournament is in progress.
			if (tournament.inProgress()) {
				handleDisconnectedPlayers();
				updateNotReadyTimes();
				replacePlayersOverTime();
				replacePlayersOutOfGameTime();
			}
			// Tables are built, or the tournament is rescheduled, and the info broadcast, only
			// when tick() returns true.
			if (tournament.tick()) {
				if (tournament.getState() == TournamentData.STATE_WAIT_END) {
					createTournamentTables();
					invitePlayersToTables();
				} else if (tournament.getState() == TournamentData.STATE_FINISHED) {
					// A finished tournament is replaced by a copy of itself that starts 30 minutes
					// from now.
					Calendar startDate = Calendar.getInstance();
					startDate.add(Calendar.MINUTE, 30);
					setData(TournamentData.fromExisting(tournament, startDate));
				}
				sendToAll("room "+roomId+" info "+roomInfo());
			}
		}
		super.checkTime();
		// Set after the base check, so the next not-ready delta covers the interval between two
		// ticks.
		lastCheckTime = Calendar.getInstance().getTimeInMillis();
	}

	/**
	 * Walks the live tables of the current round and skips names containing ':'. A player whose
	 * client lookup returns null is handled as disconnected; a found client clears the disconnect
	 * mark.
	 */
	private void handleDisconnectedPlayers() {
		TournamentRound currentRound = tournament.getCurrentRound();
		ArrayList<TournamentTable> tables = currentRound.tables;
		for (TournamentTable table : tables) {
			if (table.table == null)
				continue;
			for (TournamentPlayer player : table.players) {
				if (player == null || player.userName.contains(":"))
					continue;
				ClientData cd = rcb.getClientData(player.userName, true);
				if (cd == null) {
					handleDisconnectedPlayer(table, player);
				} else {
					player.disconnectTime = -1;
				}
			}
		}
	}

	/**
	 * The first miss only records the time. A later tick at least MAX_DISCONNECT_TIME after that
	 * mark adds a penalty and seats a bot: marked at t=0, a tick at 70000 ms replaces the player,
	 * one at 50000 ms does not.
	 */
	private void handleDisconnectedPlayer(TournamentTable table, TournamentPlayer player) {
		long now = Calendar.getInstance().getTimeInMillis();
		if (player.disconnectTime == -1)
			player.disconnectTime = now;
		else if (now - player.disconnectTime >= MAX_DISCONNECT_TIME){
			player.numPenalties++;
			replaceUserWithBot(player.name, table);
		}
	}

	/**
	 * Adds the time since the previous tick to each seated player who is not ready while no game
	 * is running at that table. The waiting time builds up across ticks until resetNotReadyTimes
	 * clears it.
	 */
	private void updateNotReadyTimes() {
		long delta = Calendar.getInstance().getTimeInMillis() - lastCheckTime;
		TournamentRound round = tournament.getCurrentRound();
		for (TournamentTable table : round.tables) {
			if (table.table == null)
				continue;
			String[] players = table.table.getPlayersAtTable();
			for (int i=0; i<players.length; i++) {
				if (players[i]==null)
					continue;
				if (!table.table.getReady(i) && !table.table.getInProgress()) {
					// Requires every seat name at a live table to have a matching tournament
					// record for that table.
					TournamentPlayer p = table.getPlayerByName(players[i]);
					p.notReadyTime += delta;
				}
			}
		}
	}
	
	/**
	 * Any player not already replaced whose accumulated not-ready time has reached
	 * TournamentPlayer.MAX_NOT_READY_TIME gets a penalty and a bot in their seat.
	 */
	private void replacePlayersOverTime() {
		TournamentRound round = tournament.getCurrentRound();
		for (TournamentTable table : round.tables) {
			for (TournamentPlayer player : table.players) {
				if (player == null || player.replacedByBot())
					continue;
				if (player.notReadyTime >= TournamentPlayer.MAX_NOT_READY_TIME) {
					player.numPenalties++;
					replaceUserWithBot(player.name, table);
				}
			}
		}
	}

	/**
	 * Checks only tables with a running game. A player whose index lookup throws is skipped for
	 * this tick.
	 */
	private void replacePlayersOutOfGameTime() {
		TournamentRound round = tournament.getCurrentRound();
		for (TournamentTable table : round.tables) {
			if (table.table==null || !table.table.getInProgress())
				continue;
			for (TournamentPlayer player : table.players) {
				if (player == null || player.replacedByBot())
					continue;
				int playerIndex;
				try {
					playerIndex = table.table.getIndexInGame(player.name);
				} catch (RuntimeException e) {
					continue;
				}
				// remainingTimeSec is in seconds and is scaled to milliseconds. For example, 4.2 s
				// becomes 4200 ms, which is at or below 5000 and triggers a penalty and a bot.
				long remainingTime = (long)(table.table.remainingTimeSec(playerIndex) * 1000);
				if (remainingTime <= 5000) {
					player.numPenalties++;
					replaceUserWithBot(player.name, table);
				}
			}
		}
	}

	/**
	 * Asks the callbacks for an xskat client, then renames the seat to the player's name prefixed
	 * with '!'. The rename is made in both the tournament data and the live table, keeping the two
	 * in step.
	 */
	private void replaceUserWithBot(String playerName, TournamentTable table) {
		String newClient = rcb.clientToInvite("xskat", this, Integer.MAX_VALUE);
		if (newClient == null)
			Misc.err("xskat not available");
		String newName = String.format("!%s",playerName);
		tournament.swapInNewUser(playerName, newClient, newName);
		table.table.swapInNewUser(playerName, newClient, newName);
	}

	/**
	 * Reverses replaceUserWithBot: it strips the first '!' to recover the player's name, removes
	 * the bot from the table, renames the record and rejoins the player under that name.
	 */
	private void replaceBotWithUser(String botName, TournamentTable table) {
		String newName = botName.replaceFirst("!", "");
		table.table.leaveTable(botName, false);
		tournament.swapInNewUser(botName, newName, newName);
		table.table.join(newName);
	}

	/**
	 * Creates one live table for each planned table of the current round, using the planned name
	 * and type. This must run before invitePlayersToTables, which joins players into these tables.
	 */
	private void createTournamentTables() {
		TournamentRound round = tournament.getCurrentRound();
		ArrayList<TournamentTable> tables = round.tables;
		for (TournamentTable table : tables) {
			table.table = createTable(table.name, null, table.type, null, true);
		}
	}

	/**
	 * Seats each planned player by case. Names with ':' get an invited client and join under the
	 * planned name. Players already in the room join directly. Connected players are entered into
	 * the room first. Anyone else gets an xskat bot named '!' plus their name.
	 */
	private void invitePlayersToTables() {
		TournamentRound round = tournament.getCurrentRound();
		ArrayList<TournamentTable> tables = round.tables;
		for (TournamentTable table : tables) {
			// The type string is the seat count, so "3" fills seats 0 to 2.
			for (int i = 0; i < Integer.parseInt(table.type); i++) {
				String playerName = table.players[i].name;
				if (playerName.contains(":")) {
					// The group part before ':' gets ':1' appended, so "bot:7" becomes the request
					// "bot:1".
					String name = playerName.split(":")[0];
					name = name+":1";
					String toJoin = rcb.clientToInvite(name, this, Integer.MAX_VALUE);
					table.table.join(toJoin,playerName);
					table.players[i].userName = toJoin;
				} else if (clients.containsKey(playerName)) {
					table.table.join(playerName);
				} else if (rcb.getClientData(table.players[i].userName, true) != null) {
					enter(playerName, false);
					table.table.join(playerName);
				} else {
					String name = String.format("!%s", playerName);
					String toJoin = rcb.clientToInvite("xskat", this, Integer.MAX_VALUE);
					if (toJoin == null)
						Misc.err("xskat not available");
					tournament.swapInNewUser(playerName, toJoin, name);
					table.table.join(toJoin, name);
				}
			}
		}
	}
	
	/**
	 * Any exception from the tournament becomes the error reply; on success the sender receives a
	 * confirmation.
	 */
	class ExecTourRegister extends ExecCmd {
		public String exec(String id,SReader reader){
			try {
				tournament.registerPlayer(id);
			} catch (Exception e) {
				return e.getMessage();
			}
			send(id, "registered");
			return null;
		}
	}

	class ExecTourUnregister extends ExecCmd {
		public String exec(String id,SReader reader) {
			try {
				tournament.unregisterPlayer(id);
			} catch (Exception e) {
				return e.getMessage();
			}
			send(id, "unregistered");
			return null;
		}
	}

	class ExecTourCreate extends ExecCmd {
		public String exec(String id,SReader reader) {
			// the tournament rescheduled after the last one has no creator
			if (tournament != null && !tournament.isFinished() && tournament.getCreator() != null
					&& !tournament.getCreator().equals(id))
				return "you don't have permission to replace tournament '"+tournament.getName()+"'";
			// Parses the new tournament from the rest of the command and replaces the current one.
			// A parse exception's message becomes the reply.
			try {
				setData(TournamentData.fromInfoString(reader));
			} catch (Exception e) {
				return e.getMessage();
			}
			sendToAll("tournament created "+tournament.getInfoString());
			return null;
		}
	}

	class ExecTourCancel extends ExecCmd {
		/**
		 * Only the creator may cancel; the broadcast that follows carries the sender's id.
		 */
		public String exec(String id,SReader reader) {
			if (tournament == null)
				return "there is no active tournament";
			if (tournament.getCreator().equals(id)) {
				cancelTournament(id);
				return null;
			}
			return "you don't have permission to cancel tournament '"+id+"'";
		}
	}

	/**
	 * The base room commands plus the tournament commands, each with a long and a short name.
	 */
	private ExecData [] svcCmds=Misc.combine(super.getSvcCmds(),new ExecData[]{
		new ExecData("t_create","tcr",new ExecTourCreate()),
		new ExecData("t_cancel","tca",new ExecTourCancel()),
		new ExecData("register","r",new ExecTourRegister()),
		new ExecData("unregister","u",new ExecTourUnregister()),
		});

	protected ExecData [] getSvcCmds() { return svcCmds; }

	/**
	 * Scores are added and eligible bots swapped back on every finished game. The table is
	 * destroyed only once its score sheet is full. Results are announced once no rounds remain and
	 * no table of the round is still live.
	 */
	@Override
	public void gameFinished(Table table) {
		tournament.updatePlayerScores(table);
		handleReconnectedPlayers(table);
		if (isTableDone(table)) {
			resetNotReadyTimes(table);
			destroyTable(table);
			if (tournamentOver()) {
				yellTournamentResults();
			}
		}
	}

	private void handleReconnectedPlayers(Table table) {
		TournamentTable tournamentTable = null;
		TournamentRound round = tournament.getCurrentRound();
		for (TournamentTable t : round.tables)
			if (t.table == table) {
				tournamentTable = t;
				break;
			}
		// The finished table must belong to the current round.
		for (TournamentPlayer player : tournamentTable.players) {
			if (playerNeedsReconnect(player)) {
				// The part after ':' is used as the client name to look up. The bot is swapped
				// back only while that client is online.
				String oldName = player.name.split(":")[1];
				ClientData cd = rcb.getClientData(oldName, true);
				if (cd != null) {
					handleReconnectedPlayer(tournamentTable, player);
				}
			}
		}
	}

	private boolean playerNeedsReconnect(TournamentPlayer player) {
		// True when the name has ':' followed by letters only and penalties do not exceed
		// MAX_PENALTIES; for example, "x:abc" qualifies but "x:1" does not.
		return player != null && player.name.contains(":") && (Pattern.matches("[a-zA-Z]+", player.name.split(":")[1])) && player.numPenalties <= TournamentPlayer.MAX_PENALTIES;
	}

	private void handleReconnectedPlayer(TournamentTable table, TournamentPlayer player) {
		player.disconnectTime = -1;
		replaceBotWithUser(player.name, table);
	}

	/**
	 * A table is done when it holds one score entry per seat per block; with 3 seats and 4 blocks
	 * per round, that is after 12 entries.
	 */
	private boolean isTableDone(Table table) {
		return table.getScoreSheet().size() == tournament.getNumBlocksPerRound() * table.getSeatNum();
	}

	/**
	 * Clears not-ready time for everyone seated and hands seats named with '!' back to their
	 * players unless their penalties exceed MAX_PENALTIES. This runs before destroyTable empties
	 * the seats.
	 */
	private void resetNotReadyTimes(Table table) {
		TournamentTable tournamentTable = null;
		TournamentRound round = tournament.getCurrentRound();
		for (TournamentTable t : round.tables)
			if (t.table == table)
				tournamentTable = t;
		for (String player : table.getPlayersAtTable()) {
			if (player==null)
				continue;
			TournamentPlayer p = tournamentTable.getPlayerByName(player);
			p.notReadyTime = 0;
			if (player.contains("!") && p.numPenalties <= TournamentPlayer.MAX_PENALTIES){
				replaceBotWithUser(player, tournamentTable);
			}
		}
	}

	public void destroyTable(Table table) {
		// Leaves every seat by looping over a copy of the seat names, sends each planned player
		// fresh room info, then clears the live table reference that tournamentOver checks.
		String[] players = table.getPlayersAtTable().clone();
		for (String player : players) {
			table.leaveTable(player, true);
		}
		TournamentRound round = tournament.getCurrentRound();
		for (TournamentTable t : round.tables) {
			if (t.table == table) {
				for (int i = 0; i < Integer.parseInt(t.type); i++) {
					send(t.players[i].userName, "info "+roomInfo());
				}
				t.table = null;
			}
		}
	}

	/**
	 * The tournament is over only when no rounds remain and every table of the current round has
	 * been destroyed; a null round counts as all tables done.
	 */
	private boolean tournamentOver() {
		boolean allTablesDone = true;
		TournamentRound round = tournament.getCurrentRound();
		if (round != null) {
			for (TournamentTable table : round.tables) {
				if (table.table != null) {
					allTablesDone = false;
					break;
				}
			}
		}
		return tournament.numRemainingRounds() == 0 && allTablesDone;
	}

	private void yellTournamentResults() {
		// Broadcasts one line per top player with a 1-based place and score.
		TournamentPlayer[] players = tournament.getTopPlayers();
		for (int i = 0 ; i < players.length ; i++)
			sendToAll(String.format("room %s yell Tournament %d place %s with %d", roomId, i+1, players[i].name, players[i].score));
	}

	public boolean isPlayerRegistered(String player) {
		return tournament != null && tournament.isPlayerRegistered(player);
	}

	public void setData(TournamentData data) {
		tournament = data;
	}
	
	/**
	 * Drops the tournament and tells everyone in the room, naming the cancelling id.
	 */
	public void cancelTournament(String id) {
		tournament = null;
		sendToAll("tour - "+id);
	}
}
