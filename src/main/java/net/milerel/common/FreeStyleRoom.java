/*
 * Runs a room where clients open their own tables and join them, each table public or
 * password-protected. Two text commands, create and join, are added to the command set inherited
 * from Room. Create validates the request, builds a table, announces its summary to everyone in
 * the room and then seats the creator. Join checks the table's password and state before seating
 * the sender. Both commands refuse a client who is already at five tables.
 */
package net.milerel.common;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** This is an open system with multiple tables.
 *  On joining, clients can create a table.
 *  Tables can be public or private.
 */
public class FreeStyleRoom extends Room {

	/**
	 * The room kind "free" and the flag true are fixed for every instance; name, capacity and
	 * random generator come from the caller.
	 */
	public FreeStyleRoom(RoomCallbacks _rcb, String _name, int _maxOccupancy, BetterRNG rng) {
		super(_rcb, _name, "free", true, _maxOccupancy,rng);
	}

	/**
	 * No work is done when a game at one of this room's tables ends.
	 */
	@Override
	public void gameFinished(Table table) {
	}

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

	/** A helper class for sorting */
	class TableAndRating {
		Table table;
		/**
		 * Sort key for joinBestTable: smaller values are tried earlier.
		 */
		double ratingDiffFromClient;
	}

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

	/** Tries to join an eligible table with close rating */
	private void joinBestTable(String client, List<TableAndRating> possibleTables) {
		// sort such that the closest rating comes first.
		Collections.sort(possibleTables, new Comparator<TableAndRating>() {
			@Override
			public int compare(TableAndRating a, TableAndRating b) {
				// Sorts ascending by the stored difference, so values 40, 5 and 12 are tried in
				// the order 5, 12, 40; equal values compare as 0.
				if (a.ratingDiffFromClient < b.ratingDiffFromClient) return -1;
				if (a.ratingDiffFromClient == b.ratingDiffFromClient) return 0;
				return 1;
			}
		});

		// Stops at the first table whose join succeeds; a refused join moves on to the next
		// candidate.
		for (TableAndRating tar : possibleTables) {
			if (tar.table.join(client)) {
				return;
			}
		}

		// We couldn't join any of the tables.

		rcb.getClientData(client, true);
		// Reached when every candidate refused or the list was empty, so the client gets a newly
		// created table instead.
		assignCreatedTable(client);
	}

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

	public boolean assignCreatedTable(String user) {
		// The user enters the room before the table exists, so a failed creation must undo this by
		// leaving again.
		enter(user, false);

		try {
			// The table has no name and no password and is public, while the table type and game
			// file are fixed values.
			createAndJoinTable(user, null, null, "3", "/", false);
		}
		catch (Exception e) {
			// Any failure, including the five-table limit, is reported only as false, and the
			// exception message is dropped.
			leave(user);
			return false;
		}

		return true;
	}

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

	private void createAndJoinTable(String user, String tableName, String password, String tableType,
			String gameFile, boolean privateTable) {

		// Validation comes first, so a rejected request creates and announces nothing.
		checkBasicRoomRequirements(user, gameFile, tableType);
		Table table = createTable(tableName, password, tableType, gameFile, privateTable);

		// Every room member learns of the new table before the creator is seated; the result of
		// that join is not checked.
		sendToAll(String.format("room %s tables add %s", roomId, table.summary()));

		table.join(user);
	}

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

	private void checkBasicRoomRequirements(String user, String gameFile, String tableType) {
		// The five-table limit is checked before the null checks, so a user over the limit gets
		// that message even when arguments are missing.
		if (joinNumber(user) >= 5) {
			throw new RuntimeException(MiscSrv.i18n.jsonTr("already at 5 tables"));
		}
		if (gameFile == null) {
			throw new RuntimeException(MiscSrv.i18n.jsonTr("missing game file"));
		}
		if (tableType == null) {
			throw new RuntimeException(MiscSrv.i18n.jsonTr("missing table type"));
		}
	}

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

	class ExecCreate extends Room.ExecCmd {

		@Override
		public String exec(String sender, SReader reader) {
			// The words are read in a fixed order: game file, table type, visibility, name,
			// password.
			String gameFile = reader.nextWord();
			String tableType = reader.nextWord();
			String visibility = reader.nextWord();
			String tableName = reader.nextWord();
			String password = reader.nextWord();

			// Any visibility word other than exactly "private", including none, gives a public
			// table.
			boolean privateTable = ("private".equals(visibility));
			String err = null;
			try {
				FreeStyleRoom.this.createAndJoinTable(sender, tableName, password, tableType, gameFile, privateTable);
			} catch (Exception e) {
				// Returns null on success; otherwise returns the exception's message, which for
				// rule failures is the translated text thrown by checkBasicRoomRequirements.
				err = e.getMessage();
			}
			return err;
		}
	} // class ExecCreate

	class ExecJoin extends Room.ExecCmd {

		@Override
		public String exec(String sender, SReader reader) {
			String tableName = reader.nextWord();
			String password = reader.nextWord();
			// Checks run in this order and the first failure's message is returned; null means the
			// sender was seated.
			if (tableName == null) {
				return MiscSrv.i18n.jsonTr("missing table name");
			}
			if (joinNumber(sender) >= 5) {
				return MiscSrv.i18n.jsonTr("maximum number of joined tables reached");
			}
			Table t = id2Table.get(tableName);
			if (t == null) {
				return MiscSrv.i18n.jsonTr("table {0} doesn''t exist", tableName);
			}
			// A missing password on a protected table gets its own message, and a wrong one is
			// caught by the next check.
			if (password == null && t.getPassword() != null) {
				return MiscSrv.i18n.jsonTr("table is private");
			}
			if (t.getPassword() != null && !t.getPassword().equals(password)) {
				return MiscSrv.i18n.jsonTr("wrong table password");
			}
			// A table whose game has started accepts no one, even with the right password.
			if (t.getInProgress()) {
				return MiscSrv.i18n.jsonTr("game underway");				
			}
			// join itself decides whether the table is full or already joined, and both cases
			// share one message.
			if (!t.join(sender)) {
				return MiscSrv.i18n.jsonTr("table full or already joined");
			}				
			return null;
		}
	} // class ExecJoin


	// () () () () () () () () () () () () () () () () () () () () () () ()
	// svc command handling:
	// () () () () () () () () () () () () () () () () () () () () () () ()

	private ExecData svcCmds[] = Misc.combine(super.getSvcCmds(), new ExecData[] {
		new ExecData("create", "c", new ExecCreate())
		,new ExecData("join", "j", new ExecJoin())
	});

	/**
	 * Command dispatch sees the inherited commands plus create (short form "c") and join (short
	 * form "j").
	 */
	@Override
	protected ExecData[] getSvcCmds() { return svcCmds; }

	// () () () () () () () () () () () () () () () () () () () () () () ()

} // class FreeStyleRoom
