/*
 * Holds one game as short-keyed public fields and converts it in both directions with SimpleGame.
 * fromGame copies header data, the three initial hands with the original skat, and every move
 * after the deal. For each move it records the mover only when that mover differs from the one the
 * game expected. toGame replays the deal and those moves through makeMove to rebuild the game, and
 * returns null at the first move it rejects. GameFeatures summarises the current state, from bids
 * to result flags, and computeFeatures rebuilds it from such a replay.
 */
package net.milerel.common;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Compact record of a game: header data, deal, moves and derived features.
 */
public class GameData {

	public String PC;
	public String GC;
	public String SE;
	public String ID;
	public String DA;
	/**
	 * PN and RA hold three entries each, one per player index 0 to 2, and check() enforces this.
	 */
	public String PN[];
	public String RA[];
	/**
	 * DL holds four strings: the three initial hands, then the original skat as two cards joined
	 * by '.', or null when there is none.
	 */
	public String DL[];
	public ArrayList<MoveEntry> MS;
	public GameFeatures GF;

	/**
	 * Returns null when all array lengths fit, otherwise text naming the first mismatch; toGame
	 * indexes these arrays without checking them.
	 */
	public String check() {
		if (PN.length != 3) return "PN length != 3";
		if (RA.length != 3) return "RA length != 3";
		if (DL.length != 4) return "DL length != 4";
		return null;
	}

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

	public static GameData fromGame(SimpleGame game) {
		GameData gd = new GameData();
		gd.PC = game.getPlace();
		gd.GC = "";
		gd.SE = game.getSeriesId();
		gd.ID = game.getId();
		gd.DA = game.getDateTime();
		gd.PN =  new String[]{ game.getPlayerName(0), game.getPlayerName(1), game.getPlayerName(2) };
		gd.RA =  new String[]{ game.getRating(0), game.getRating(1), game.getRating(2) };
		gd.DL =  new String[]{ Card.cardListToString(Hand.toCardList(game.getHandInitial(0))),
				Card.cardListToString(Hand.toCardList(game.getHandInitial(1))),
				Card.cardListToString(Hand.toCardList(game.getHandInitial(2))),
				(game.getOriginalSkat() != null) ?
				(game.getOriginalSkat(0).toString() + '.' + game.getOriginalSkat(1).toString()) : null };

		ArrayList<MoveEntry> ms = new ArrayList<>();
		ArrayList<Move> ml = game.getMoveHist();
		// The first move not made by a player (the deal) is skipped,
		// all later ones are kept.
		int wmc = 0;

		for (int i=0; i < ml.size(); i++) {
			Move mv = ml.get(i); 
			// Because && short-circuits, wmc grows only for sources outside 0..2. The first such
			// move sees 0 and is skipped, and a second one sees 1 and is kept.
			if (!((mv.source >= 0 && mv.source <= 2)) && (wmc++ == 0)) {
				continue;
			}

			MoveEntry me = new MoveEntry();
			me.M = mv.action;
			// getState(i) is indexed over the full history, including the skipped deal. Example:
			// if player 2 moves where player 1 was expected, TM becomes "2"; an expected mover
			// leaves TM null.
			if (mv.source != game.getState(i).getToMove()) {
				if (mv.source >= 0 && mv.source <= 2) {
					me.TM = "" + mv.source;
				} else {
					// Any non-player source is stored as "w", which toGame maps back to
					// SimpleGame.WORLD.
					me.TM = "w";
				}
			}
			ms.add(me);
		}
		gd.MS = ms;
		gd.GF = GameFeatures.fromGame(game);
		return gd;
	}

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

	/**
	 * This does create gameFeatures out of the move history,
	 * so it does require a makemove run to re-create the internal game state.
	 */
	public void computeFeatures() {
		SimpleGame game = toGame();
		// A failed replay sets GF to null rather than keeping the old features.
		GF = game == null ? null : GameFeatures.fromGame(game);
	}

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

	public SimpleGame toGame() {
		SimpleGame game = new SimpleGame();
		game.setPlace(PC);
		game.setSeriesId(SE);
		game.setId(ID);
		game.setDateTime(DA);
		for (int i=0; i < 3; i++) {
			game.setPlayerName(i,PN[i]);
			game.setRating(i,RA[i]);
		}

		// The deal is replayed as a single move of four dot-joined parts, made by whichever side
		// the new game reports as due to move.
		String playerCards = DL[0]+"."+DL[1]+"."+DL[2]+"."+DL[3];
		// makeMove signals failure with a non-null result; the error is logged and the partly
		// rebuilt game is discarded.
		if (game.makeMove(game.getToMove(), playerCards, null) != null) {
			Misc.msg("makemove error: deal");
			return null;
		}

		for (MoveEntry me : MS) {
			// Without TM, the mover is the one the replayed game expects, matching how fromGame
			// left TM unset.
			int toMove = game.getToMove();
			// TM is only set when the mover differs from the expected one.
			if (me.TM != null) {
				if (me.TM.equals("0") || me.TM.equals("1") || me.TM.equals("2")) {
					toMove = Integer.parseInt(me.TM);
				}
				// not made by a player
				else {
					// Any other TM text, such as "w", is replayed as a non-player move.
					toMove = SimpleGame.WORLD;
				}
			}
			if (game.makeMove(toMove,me.M, null) != null) {
				Misc.msg("makemove error: "+me.M);
				return null;
			}
		}
		return game;
	}

	// (((((((((((( GF: (((((((((((((((((((((((((((((((((((((((
	// the game statistics and features.

	public static class GameFeatures {
		public Integer B0;
		public Integer B1;
		public Integer B2;
		public Boolean FI;
		public Integer DE;
		public String DC;
		public Integer SO;
		public Integer MA;
		public Integer CP;
		public Integer TR;
		public Integer TN;
		public String GT;
		public Boolean HA;
		public Boolean OV;
		public Boolean SA;
		public Boolean ZA;
		public Boolean S;
		public Boolean Z;
		public Boolean OB;
		public Integer LE;
		public Integer TI;
		public Boolean RE;
		public Boolean DR;
		public Boolean DS;

		public static GameFeatures fromGame(SimpleGame game) {
			GameFeatures gf = new GameFeatures();
			// Features are read from the current state, so a game that is not over yields partial
			// values, and FI records whether it finished.
			SimpleState s = game.getCurrentState();
			GameResult gr = new GameResult();
			s.gameResult(gr);

			GameDeclaration gd = s.getGameDeclaration();
			gf.B0 = s.getMaxBid(0);
			gf.B1 = s.getMaxBid(1);
			gf.B2 = s.getMaxBid(2);
			gf.FI = s.isFinished();
			gf.DE = s.getDeclarer();
			gf.DC = "";
			// DC stays empty until the phase is 6 or more; from then on it holds both skat cards
			// joined by '.'.
			if (s.getPhase() >= 6) {
				gf.DC = s.getSkat0()+"."+s.getSkat1(); }
			gf.SO = gr.declValue;
			gf.MA = gr.matadors;
			gf.CP = gr.declCardPoints;
			gf.TR = gr.declTricks;
			gf.TN = -1;
			// TN stays -1 when the declared type is -1 or 5.
			if (gd.type != -1 && gd.type != 5) {
				// declarer's hand plus the original skat
				int hand12 = game.getHandInitial(gr.declarer);
				// The asserts run only with assertions enabled. They expect 10 cards before both
				// original skat cards are added and 12 after.
				assert(Misc.popCount(hand12) == 10);
				hand12 = Hand.set(hand12, game.getOriginalSkat(0));
				hand12 = Hand.set(hand12, game.getOriginalSkat(1));
				assert(Misc.popCount(hand12) == 12);
				// Counts the trumps among those 12 cards under the declared game type.
				gf.TN = Hand.numCardsTrump(hand12, gd.type);
			}
			gf.GT = "";
			if (gd.type != -1) {
				// GT is looked up in gameNames by the declared type and stays empty when the type
				// is -1.
				gf.GT = GameDeclaration.gameNames[gd.type]; }
			gf.HA = gd.hand;
			gf.OV = gd.ouvert;
			gf.SA = gd.schneiderAnnounced;
			gf.ZA = gd.schwarzAnnounced;
			gf.S = gr.schneider;
			gf.Z = gr.schwarz;
			gf.OB = gr.overbid;
			gf.LE = gr.left;
			gf.TI = gr.timeout;
			gf.RE = false;
			gf.DR = false;
			// A resignation is split by who resigned: a non-zero getResigned for the declarer sets
			// DR, and otherwise RE is set. Both stay false when no type is declared or no one
			// resigned.
			if (gd.type != -1 && gr.resigned) {
				if (s.getResigned(gr.declarer) != 0) {
					gf.DR = true;
				} else {
					gf.RE = true;
				}
			}
			gf.DS = false;
			// DS is true only when the phase is at least 6 and some move action starts with "SC";
			// the scan stops at the first match.
			if (s.getPhase() >= 6) {
				ArrayList<Move> ml = game.getMoveHist();
				// look for a move starting with "SC"
				for (int i=0; i < ml.size(); i++) {
					Move mv = ml.get(i);
					if (mv.action.startsWith("SC")) {
						gf.DS = true;
						break;
					}
				}
			}

			return gf;
		}

		@Override
		public String toString() {
			// Every field is followed by a newline, so the output spans many lines, unlike
			// GameData.toString.
			StringBuilder sb = new StringBuilder("GameFeatures{");
			sb.append("B0=").append(B0).append("\n");
			sb.append(", B1=").append(B1).append("\n");
			sb.append(", B2=").append(B2).append("\n");
			sb.append(", FI=").append(FI).append("\n");
			sb.append(", DE=").append(DE).append("\n");
			sb.append(", DC='").append(DC).append('\'').append("\n");
			sb.append(", SO=").append(SO).append("\n");
			sb.append(", MA=").append(MA).append("\n");
			sb.append(", CP=").append(CP).append("\n");
			sb.append(", TR=").append(TR).append("\n");
			sb.append(", GT='").append(GT).append('\'').append("\n");
			sb.append(", HA=").append(HA).append("\n");
			sb.append(", OV=").append(OV).append("\n");
			sb.append(", SA=").append(SA).append("\n");
			sb.append(", ZA=").append(ZA).append("\n");
			sb.append(", S=").append(S).append("\n");
			sb.append(", Z=").append(Z).append("\n");
			sb.append(", OB=").append(OB).append("\n");
			sb.append(", LE=").append(LE).append("\n");
			sb.append(", TI=").append(TI).append("\n");
			sb.append(", RE=").append(RE).append("\n");
			sb.append(", DR=").append(DR).append("\n");
			sb.append(", DS=").append(DS).append("\n");
			sb.append('}');
			return sb.toString();
		}

	} // static class GameFeatures

	// ))))))))))))
	// )))))))))))))))))))))))))))))))))))))))))))))))))))))))))))))))))))

	@Override
	public String toString() {
		// Produces a single line, but GF is appended through its own multi-line toString, and MS
		// through each MoveEntry's toString.
		final StringBuilder sb = new StringBuilder("GameData{");
		sb.append("PC='").append(PC).append('\'');
		sb.append(", GC='").append(GC).append('\'');
		sb.append(", SE='").append(SE).append('\'');
		sb.append(", ID='").append(ID).append('\'');
		sb.append(", DA='").append(DA).append('\'');
		sb.append(", PN=").append(Arrays.toString(PN));
		sb.append(", RA=").append(Arrays.toString(RA));
		sb.append(", DL=").append(Arrays.toString(DL));
		sb.append(", MS=").append(MS);
		sb.append(", GF=").append(GF);
		sb.append('}');
		return sb.toString();
	}
} // class GameData
