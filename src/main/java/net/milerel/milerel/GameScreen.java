/*
 * Renders a three-seat card table from one state of a SimpleGame and turns touches and button
 * presses into moves sent to the server. Server messages replace the game and reset the view to
 * the latest state through gameChange; the user can also step back and forth through earlier
 * states with nextState and prevState. Each frame, myRender draws hands, the current and previous
 * trick and player info for the state at stateIndex, then showButtons sets which panels are
 * visible for that state's phase. Moves are first tried locally in sendMove, undone, and then sent
 * with sendToTable, which also applies them as the game's owner.
 */
package net.milerel.milerel;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;

import java.util.ArrayList;

import net.milerel.client.ServiceClient;
import net.milerel.common.Card;
import net.milerel.common.DeepCloner;
import net.milerel.common.GameDeclaration;
import net.milerel.common.GameResult;
import net.milerel.common.Misc;
import net.milerel.common.Move;
import net.milerel.common.SimpleGame;
import net.milerel.common.SimpleState;
import net.milerel.common.Table;

public class GameScreen extends MyScreen
{

    //------------------------- variables -------------------------
    SpriteBatch        batch;
    /**
     * Share of screen height given to the viewer's hand along the bottom; the current trick is
     * centred in the band between this and TOP_YFRAC.
     */
    final double BOTTOM_YFRAC = 0.34;
    final double TOP_YFRAC = 0.26;
    /**
     * Share of screen width taken by each of the two upper hands, placed flush with the left and
     * right edges.
     */
    final double WIDTH_2_3_FRAC = 0.4;
    final static boolean TESTING = false;
    
	ShapeRenderer      sr;
	
	EmptyPanel         emptyPanel;
	PlayerTextPanel    playerTextPanel;
	SortPanel          sortPanel;
	DebugPanel         debugPanel;
	BidPanel           bidPanel;
	AnswerPanel        answerPanel;
	PickupPanel        pickupPanel;
	NoHandPanel        noHandPanel;
	HandPanel          handPanel;
	SpecialButtonPanel specialButtonPanel;

	Button             topSettingsButton;
	Button             topInfoButton;
	Button             dockButton;
    GameEndDialog      gameEndDialog;

    String             roomId;
    String             tableId;
    Table              table;
    SimpleGame         game = new SimpleGame(SimpleGame.WORLD);
    /**
     * Index of the shown state; it can lag behind the latest state while the user browses history,
     * and gameChange moves it back to the last state.
     */
    int                stateIndex = 0;
    /**
     * Sub-step 0 or 1 within a phase-3 state: 0 shows pickupPanel and the "skat or hand?" prompt,
     * 1 shows handPanel and "hand?", so nextState pauses there once.
     */
    int                handSkatIndex = 0;
    /**
     * Seat drawn at the bottom and used as the mover in sendMove; spectators are shown seat 0.
     */
    int                playerView = 2;
    boolean            isPlayer = true;
    int                sortMode = 3;
    int                mouseDownSelected = -1;
    DrawCards.Context  drawCtx;
    DrawCards.Context  prevDrawCtx;

    /**
     * Builds the text after any suit icon: type 4 gives "Grand", type 5 gives "Null", other types
     * give no name, so a hand game of another type yields " Hand". For types other than 5,
     * "Ouvert" ends the text at once, so type 4 ouvert gives "Grand Ouvert" with no Hand or
     * Schwarz part, while type 5 ouvert hand gives "Null Ouvert Hand".
     */
    public static String declString(GameDeclaration gd) {
        StringBuffer s = new StringBuffer();
        switch (gd.type) {
            case 4: s.append("Grand");
                break;
            case 5: s.append("Null");
                break;
            default:
                break;
        }
        if (gd.ouvert) {
            s.append(" Ouvert");
            if (gd.type != 5) return s.toString();
        }
        if (gd.hand) {
            s.append(" Hand");
        }
        if (gd.type != 5) {
            if (gd.schwarzAnnounced) s.append(" Schwarz");
            else if (gd.schneiderAnnounced) s.append(" Schneider");
        }
        return s.toString();
    }
    /**
     * Type -1 shows only "?", types 4 and 5 show text alone, and every other type shows the deck's
     * suit image, sized 12 pads square, before the text from declString.
     */
    public static com.badlogic.gdx.scenes.scene2d.ui.Table gameDeclTable(GameDeclaration decl, MileRel app) {
        com.badlogic.gdx.scenes.scene2d.ui.Table t = new com.badlogic.gdx.scenes.scene2d.ui.Table();
        if (decl.type == -1) {
            t.add(new Label("?", app.skin));
            return t;
        }
        String ds = declString(decl);
        if (decl.type == 5 || decl.type == 4) {
            t.add(new Label(ds, app.skin));
            return t;
        }
        Image img = new Image(app.getDeckSuit(decl.type));
        t.add(img).width(12*MileRel.PAD).height(12*MileRel.PAD);
        t.add(new Label(ds, app.skin));
        return t;
    }
    public GameScreen(MileRel app) {
        super(app);
        sr = new ShapeRenderer();
        // Created and hidden before init because the dock button's listener built in init shows
        // this dialog.
        gameEndDialog = new GameEndDialog(-1, -1, stage, app);
        gameEndDialog.hide();
        init();
    }
    
    protected void init() {
        // init also runs from deckChanged, so the previous batch is disposed before a new one and
        // the draw contexts that share it are made.
        if (batch != null) batch.dispose();
        batch = new SpriteBatch();
        drawCtx = new DrawCards.Context(batch, app);
        prevDrawCtx = new DrawCards.Context(batch, app);
        emptyPanel = new EmptyPanel("EmptyPanel", this);
        debugPanel = new DebugPanel("DebugPanel", this);
        playerTextPanel = new PlayerTextPanel("PlayerTextPanel", this);
        sortPanel = new SortPanel("SortPanel", this);
        bidPanel = new BidPanel("BidPanel", this);
        answerPanel = new AnswerPanel("AnswerPanel", this);
        pickupPanel = new PickupPanel("PickupPanel", this);
        noHandPanel = new NoHandPanel("NoHandPanel", this);
        handPanel = new HandPanel("HandPanel", this);
        specialButtonPanel = new SpecialButtonPanel("SpecialButtonPanel", this);
        // Actors added later are drawn over earlier ones, so the empty background panel goes first
        // and the special button panel last.
        stage.addActor(emptyPanel);
        stage.addActor(playerTextPanel);
        stage.addActor(debugPanel);
        stage.addActor(sortPanel);
        stage.addActor(bidPanel);
        stage.addActor(answerPanel);
        stage.addActor(pickupPanel);
        stage.addActor(noHandPanel);
        stage.addActor(handPanel);
        stage.addActor(specialButtonPanel);
        Texture settingsTex = new Texture("images/icons/ic_settings_black_48dp.png");
        topSettingsButton = app.newPaddedImageButton(settingsTex,
                new ClickListener() {
                @Override
                    public void clicked(InputEvent ev, float x, float y) {
                        app.mySetScreen(app.selectDeckScreen);
                    }
                }, 0, app.ftoy(0.1052631), false);
        // Both top buttons are one button height tall; fytofx gives that size as a width share,
        // settings sits 1.25 of it left of centre and info 0.25 right of it, leaving a centred gap
        // between them.
        topSettingsButton.setPosition(app.ftox(0.5 - app.fytofx(0.1052631)*1.25), app.ftoy(0.85));
        topSettingsButton.setVisible(false);
        stage.addActor(topSettingsButton);
        
        Texture infoTex = new Texture("images/icons/ic_info_black_48dp.png");
        topInfoButton = app.newPaddedImageButton(infoTex,
                new ClickListener() {
                @Override
                    public void clicked(InputEvent ev, float x, float y) {
                        app.mySetScreen(app.gameHelpScreen);
                    }
                }, 0, app.ftoy(0.1052631), false);
        topInfoButton.setPosition(app.ftox(0.5 + app.fytofx(0.1052631)*0.25), app.ftoy(0.85));
        topInfoButton.setVisible(false);
        stage.addActor(topInfoButton);
        
        Texture dockTex = new Texture("images/icons/ic_keyboard_arrow_left_black_48dp.png");
        dockButton = app.newPaddedImageButton(dockTex,
                new ClickListener() {
                @Override
                    public void clicked(InputEvent ev, float x, float y) {
                        gameEndDialog.show();
                        dockButton.setVisible(false);
                    }
                }, 0, app.ftoy(0.1052631), false);
        // Placed flush with the right edge and centred vertically by subtracting half the button
        // height.
        dockButton.setPosition(app.ftox(1-app.fytofx(0.1052631)), app.ftoy(0.5 - 0.1052631 / 2));
        dockButton.setVisible(false);
        stage.addActor(dockButton);

        emptyPanel.setVisible(true);
        
        stage.addListener(new ClickListener() {
                @Override
                public boolean touchDown(InputEvent ev, float x, float y, int pointer, int button) {
                    // Only touches whose topmost touchable actor is the background panel reach
                    // touchDown, so a tap on a button or panel never also picks a card; returning
                    // false leaves the event unhandled.
                    if (stage.hit(x, y, true) instanceof EmptyPanel) {
                        getThis().touchDown(x, y);
                    }
                    return false;
                }
            });

        playerTextPanel.setVisible(true);
        debugPanel.setVisible(TESTING);

    }
    /**
     * Draws a fixed layout with constant hand bits and a three-card trick, reusing the geometry
     * myRender uses, without reading the game.
     */
    public void myRenderTest(float delta) {
        batch.setProjectionMatrix(app.camera.combined);
        
        DrawCards.drawHand(0x03ff, 10, 0, 0, app.ftox(1.0), app.ftoy(BOTTOM_YFRAC), false, "center", -1, "", drawCtx, sr);
        DrawCards.drawHand(0x03ff00, 12, 0, app.ftoy(1.0-TOP_YFRAC), app.ftox(WIDTH_2_3_FRAC), app.ftoy(TOP_YFRAC), false, "center", -1, "", drawCtx, sr);
        DrawCards.drawHand(0x3ff000, 10, app.ftox(1-WIDTH_2_3_FRAC), 
            app.ftoy(1.0-TOP_YFRAC), app.ftox(WIDTH_2_3_FRAC), app.ftoy(TOP_YFRAC), false, "center", -1, "", drawCtx, sr);

        ArrayList<Card> trick = new ArrayList<>();
        trick.add(Card.newCard(0, 1));
        trick.add(Card.newCard(0, 2));
        trick.add(Card.newCard(0, 3));
        
        double cw1 = app.ftox(0.145);
        double ch1 = cw1*app.getDeckHWRatio()*0.6;
        DrawCards.drawTrick(trick, 2, app.ftox(0.5),
            app.ftoy(BOTTOM_YFRAC+(1-BOTTOM_YFRAC-TOP_YFRAC)/2), cw1, ch1,
            0.35, 0.4, drawCtx);

        cw1 = app.ftox(0.115);
        ch1 = cw1*app.getDeckHWRatio()*0.55;
        DrawCards.drawTrick(trick, 2, app.ftox(0.5),
            app.ftoy(0.87), cw1, ch1,
            0.3, 0.4, drawCtx);

        stage.act();
        stage.draw();
	}

    /**
     * Called whenever the game object changes: clears card selections and jumps to the newest
     * state with the first phase-3 sub-step.
     */
    private void gameChange() {
        drawCtx.clearSelections();
        stateIndex = game.getStateNum() - 1;
        handSkatIndex = 0;
	}

    public static void requestRendering() {
        Gdx.graphics.requestRendering();
    }

    public void nextStateDraw() {
        Misc.msg("next");
        nextState();
        requestRendering();
	}

    public void prevStateDraw() {
        Misc.msg("prev");
        prevState();
        requestRendering();
	}

    /**
     * Within phase 3, the first call only moves from the skat-or-hand sub-step to the hand
     * sub-step; the next call advances the state. Afterwards one state with WORLD to move is
     * skipped, so the user never stops on one; the guards keep stateIndex at most at the last
     * state.
     */
    private void nextState() {
        if (stateIndex < game.getStateNum() - 1) {
            SimpleState state = game.getState(stateIndex);
            int phase = state.getPhase();
            if (phase == 3 && handSkatIndex == 0) {
                handSkatIndex = 1;
                return;
            }
            stateIndex++;
            handSkatIndex = 0;
        }
        if (stateIndex < game.getStateNum() - 1 && game.getState(stateIndex).getToMove() == SimpleGame.WORLD) {
            stateIndex++;
        }
    }

    /**
     * Never goes below 1, and skips back over one WORLD-to-move state; the phase-3 sub-step always
     * restarts at 0.
     */
    private void prevState() {
        handSkatIndex = 0;
        if (stateIndex > 1) stateIndex--;
        if (stateIndex > 1 && game.getState(stateIndex).getToMove() == SimpleGame.WORLD) {
            stateIndex--;
        }
    }

    public void sendMove(String move) {
        // "SC" and "RE" may be sent even when the viewer is not the player to move; every other
        // move is ignored out of turn.
        if (!"SC".equals(move) && !"RE".equals(move)) {
            if (game.getToMove() != playerView) {
                return;
            }
        }
        // A non-null result means the local game refused the move, so nothing is sent; on success
        // the move is undone at once because sendToTable applies it again as the owner.
        String res = game.makeMove(playerView, move, null);
        if (res != null) {
            return;
        }
        game.undoMove();
        sendToTable("play " + move);
        requestRendering();
    }

    private void sendToTable(String msg) {
        // Message shape is "room <roomId> table <table id> <viewer name> <msg>".
        app.send("room " + roomId + " table " + table.getId() + " " + table.getViewerName() + " " + msg);
        // Any message containing "play" is also applied locally with the word after "play" as the
        // move, and the view jumps to the new latest state.
        if (msg.indexOf("play") > -1) {
            String move = msg.split(" ")[1];
            game.makeMove(game.getOwner(), move, null);
            gameChange();
            requestRendering();
        }
    }

    /**
     * Encodes the two skat cards of the shown state as ".<skat0>.<skat1>", appended to a
     * declaration such as "G" to form "G.<skat0>.<skat1>".
     */
    private String getSkat() {
        SimpleState state = game.getState(stateIndex);
        return "." + state.getSkat0() + "." + state.getSkat1();
    }

    private void noHandButtonGrand() {
        // sendToTable applies the move locally as the owner, and the following undoMove takes it
        // back, so the local game changes only when the server's play message arrives; the same
        // holds for each declaration button below.
        sendToTable("play G" + getSkat());
        game.undoMove();
    }
    private void noHandButtonNull() {
        sendToTable("play N" + getSkat());
        game.undoMove();
    }
    private void noHandButtonNullOuvert() {
        sendToTable("play NO" + getSkat());
        game.undoMove();
    }
    private void noHandButtonClubs() {
        sendToTable("play C" + getSkat());
        game.undoMove();
    }
    private void noHandButtonSpades() {
        sendToTable("play S" + getSkat());
        game.undoMove();
    }
    private void noHandButtonHearts() {
        sendToTable("play H" + getSkat());
        game.undoMove();
    }
    private void noHandButtonDiamonds() {
        sendToTable("play D" + getSkat());
        game.undoMove();
    }

    private void cardDeclButtonLast() {
        Misc.err("implement A");
    }
    private void cardDeclButtonShow() {
        sendToTable("play SC");
    }
    private void cardDeclButtonThrow() {
        sendToTable("play RE");
    }

    private void cardDefButtonLast() {
        Misc.err("implement B");
    }
    private void cardDefButtonResign() {
        sendToTable("play RE");
    }
    
    /**
     * Sets panel visibility from the shown state: move panels appear only when the viewer is to
     * move in the matching phase, while the sort panel and top buttons depend on the phase alone.
     */
    private void showButtons() {
        SimpleState state = game.getState(stateIndex);
        int phase = state.getPhase();
        int maxBid = state.getMaxBid();
        boolean userToMove = playerView == state.getToMove();

        bidPanel.setVisible(userToMove && phase == 1);
        if (phase == 2) {
            // The answer prompt shows the current maximum bid with a question mark, e.g. "18?"
            // when the maximum bid is 18.
            answerPanel.setText(state.getMaxBid() + "?");
        }
        answerPanel.setVisible(userToMove && phase == 2);
        pickupPanel.setVisible(userToMove && phase == 3 && handSkatIndex == 0);

        boolean showHandPanel = userToMove && phase == 3 && handSkatIndex == 1;
        // Null and Null Ouvert choices are offered only up to fixed maximum-bid limits, which
        // differ between handPanel and noHandPanel.
        handPanel.showNullButton(maxBid <= 35);
        handPanel.showNullOuvertButton(maxBid <= 59);
        // reset runs only when handPanel is about to change from hidden to visible, so choices
        // made while it stays visible are kept across frames.
        if (!handPanel.isVisible() && showHandPanel) {
            handPanel.reset();
        }
        handPanel.setVisible(userToMove && showHandPanel);

        boolean showNoHandPanel = userToMove && phase == 5;
        noHandPanel.showNullButton(maxBid <= 23);
        noHandPanel.showNullOuvertButton(maxBid <= 46);
        noHandPanel.setVisible(userToMove && showNoHandPanel);

        specialButtonPanel.setVisible(phase == 6);
        // Within the card panel the show button is visible only to the declarer's seat.
        specialButtonPanel.showButton.setVisible(playerView == game.getDeclarer());

        sortPanel.setVisible(phase > 0 && phase < 6);
        topSettingsButton.setVisible(phase < 6);
        topInfoButton.setVisible(phase < 6);
        // The dock button is turned off outside phase 7 but never turned on here; only the dock
        // button's own click and other callers change it.
        if (phase != 7) dockButton.setVisible(false);
    }

    /**
     * Returns the bid range shown next to a seat. A maximum bid of 1 or less gives "[<18]", except
     * that seats above 1 show "[≤x]" when seat 1's maximum bid x is above 1. The declarer gets
     * "[≥maxBid]"; otherwise, if the bid reached maxBidToPlayer it is exact, else the range runs
     * from maxBid up to the legal bid before maxBidToPlayer, e.g. "[18..b]" when prevLegalBid
     * returns b above 18.
     */
    String bidRange(SimpleState state, int player, int maxBidToPlayer) {
        int maxBid = state.getMaxBid(player);

        if (maxBid <= 1) {
            if (player <= 1) return "[<18]";
            if (state.getMaxBid(1) <= 1) return "[<18]";
            return "[\u2264" + state.getMaxBid(1) + "]";
        }
        if (player == state.getDeclarer()) return "[\u2265" + maxBid + "]";
        if (maxBid >= maxBidToPlayer) return "[" + maxBid + "]";
        int prevBid = SimpleState.prevLegalBid(maxBidToPlayer);
        if (prevBid > maxBid)
            return "[" + maxBid + ".." + prevBid + "]";
        else
            return "[" + maxBid + "]";
    }

    /**
     * Draws the state at stateIndex in this order: trick and previous trick, player texts, then
     * the three hands, and finally updates panel visibility; the pick info rebuilt by the hand
     * draws is what touchDown later tests.
     */
    @Override
    public void myRender(float delta) {
        batch.setProjectionMatrix(app.camera.combined);
        
        SimpleState state = game.getState(stateIndex);
        int gameType = state.getGameDeclaration().type;
        int toMove = state.getToMove();
        int phase = state.getPhase();
        ArrayList<Move> moveHist = game.getMoveHist();
        // For each move that moved the game from phase 1 to phase 2 before the shown state, the
        // bid it carried is stored for the player who was asked then; non-numeric actions are
        // logged and skipped.
        int[] maxBidToPlayer = new int[3];
        for (int i=0; i<stateIndex; i++) {
            if (game.getState(i).getPhase() == 2
                        && game.getState(i-1).getPhase() == 1) {
                try {
                    int bid = Integer.parseInt(game.getMoveHist().get(i-1).action);
                    maxBidToPlayer[game.getState(i-1).getAsked()] = bid;
                }
                catch (Throwable t) {
                    Misc.err("" + t);
                }
            }
        }
        
        // While the viewer is to move in phase 5 the two skat cards are marked; in any other phase
        // where the viewer is to move, leftover selections are cleared.
        drawCtx.markedCards.clear();
        if (toMove == playerView) {
            if (phase == 5) {
                drawCtx.markedCards.add(state.getSkat0());
                drawCtx.markedCards.add(state.getSkat1());
            } else {
                drawCtx.selectedCards.clear();
            }
        }
        // Unless sort button 5 is checked, the sort mode follows a declared game type, with type 4
        // mapped to mode 3.
        if (gameType != -1 && !sortPanel.sortButtons[5].isChecked()) {
            if (gameType == 4) {
                sortMode = 3;
            } else {
                sortMode = gameType;
            }
        }
        
        // In phase 7 the skat cards are drawn beside the table if everyone passed or the game was
        // declared as a hand game.
        if (phase == 7) {
            GameResult gr = new GameResult();
            state.gameResult(gr);
            GameDeclaration gd = state.getGameDeclaration();
            if (gr.passed || (gd.type != -1 && gd.hand)) {
                double cw1 = app.ftox(0.145);
                double ch1 = cw1*app.getDeckHWRatio()*0.6;
                DrawCards.drawCard(state.getSkat1(), app.ftox(0.71) + cw1, app.ftoy(0.5), cw1, ch1, drawCtx);
                DrawCards.drawCard(state.getSkat0(), app.ftox(0.76), app.ftoy(0.5), cw1, ch1, drawCtx);
            }
        }

        ArrayList<Card> trick = state.getTrick();
        int tn = trick.size();
        // step back over the card moves of the current trick to find who led it
        int k = stateIndex;
        for (int l=0; l<tn; l++) {
            do {
                k--;
            } while (Card.fromString(moveHist.get(k).action) == null);
        }
        // k now indexes the state where the trick's first card was played; with an empty trick k
        // equals stateIndex, so the leader is the current player to move.
        int trickLeader = game.getState(k).getToMove();
        
        double cw1 = app.ftox(0.145);
        double ch1 = cw1*app.getDeckHWRatio()*0.6;
        // Turns the leader's seat into a position relative to the viewer; e.g. leader 0 with
        // playerView 2 gives (0 - 2 + 6) % 3 = 1, and the +6 keeps the sum non-negative.
        int trickSeat = (trickLeader - playerView + 6)%3;
        DrawCards.drawTrick(trick, trickSeat, app.ftox(0.5),
           app.ftoy(BOTTOM_YFRAC+(1-BOTTOM_YFRAC-TOP_YFRAC)/2), cw1, ch1,
           0.35, 0.4, drawCtx);
        
        ArrayList<Card> prevTrick = new ArrayList<>();
        trickLeader = -1;
        int pIdx;
        // Collects card moves backwards until it holds the current trick's cards plus three more;
        // the earliest of them led the previous trick. If the history runs out first, pIdx ends at
        // -1 and no previous trick is drawn.
        for (pIdx=stateIndex-1; pIdx>=0; pIdx--) {
            Card card = Card.fromString(moveHist.get(pIdx).action);
            if (card != null) {
                prevTrick.add(0, card);
                if (prevTrick.size() >= tn + 3) {
                    trickLeader = moveHist.get(pIdx).source;
                    break;
                }
            }
        }

        if (pIdx >= 0) {
            // Drops the current trick's cards from the end so exactly the three previous-trick
            // cards remain.
            for (int j=0; j<trick.size(); j++) {
                prevTrick.remove(prevTrick.size()-1);
            }
            
            cw1 = app.ftox(0.115);
            ch1 = cw1*app.getDeckHWRatio()*0.55;

            int prevTrickSeat = (trickLeader - playerView + 6)%3;
            DrawCards.drawTrick(prevTrick, prevTrickSeat, app.ftox(0.5),
                    app.ftoy(0.87), cw1, ch1,
                    0.3, 0.4, drawCtx);
        }

        // currentMove is the move made from the shown state, present only while browsing history,
        // rewritten to words and wrapped as " (…)" for the prompts below.
        int lastToMove = -1;
        String currentMove = "";
        if (stateIndex > 0) lastToMove = game.getState(stateIndex-1).getToMove();
        if (stateIndex < moveHist.size()) {
            currentMove = moveHist.get(stateIndex).action;
            if (currentMove.equals("s")) {
                currentMove = "yes";
            } else if (currentMove.equals("h")) {
                currentMove = "no";
            } else if (currentMove.equals("y")) {
                currentMove = "yes";
            } else if (currentMove.equals("p")) {
                currentMove = "pass";
            }
            currentMove = " (" + currentMove + ")";
        }

        for (pIdx=0; pIdx<3; pIdx++) {
            // Maps panel slot to seat starting from the viewer: with playerView 2, slots 0, 1, 2
            // show seats 2, 0, 1.
            int seat = (3+playerView+pIdx)%3;
            String playerName = game.getPlayerName(seat);
            String playerString = playerName;
            if (table != null) {
                int index = table.playerAtTableIndex(playerName);
                // A name not found among the players at the table is shown in brackets.
                if (index < 0) playerString = "[" + playerString + "]";
            }
            String text = (seat+1) + " " + playerString;
            playerTextPanel.gameDeclTables[pIdx].clearChildren();
            if (state.getDeclarer() >= 0 && state.getDeclarer() == seat) {
                if (state.getGameDeclaration().type != -1)
                    playerTextPanel.gameDeclTables[pIdx].add(gameDeclTable(state.getGameDeclaration(), app));
                else
                    playerTextPanel.gameDeclTables[pIdx].add(new Label(app.i18n("Declarer"), app.skin));
            }
            // The seat to move gets a prompt for the phase; after the bidding phases its bid range
            // is shown as well.
            if (seat == toMove) {
                if (phase == 1) {
                    text += " " + app.i18n("bid?") + " " + currentMove;
                } else
                if (phase == 2) {
                    text += " " + app.i18n("answer?") + " " + currentMove;
                } else {
                    text += " " + bidRange(state, seat, maxBidToPlayer[seat]);
                    if (phase == 6) {
                        text += " " + app.i18n("card?");
                    } else
                    if (phase == 3 && handSkatIndex == 0) {
                        text += " " + app.i18n("skat or hand?") + " " + currentMove;
                    } else
                    if (phase == 3 && handSkatIndex == 1) {
                        text += " " + app.i18n("hand?");
                    } else
                    if (phase == 5) {
                            text += " " + app.i18n("discard/declare?") + " " + currentMove;
                    }
                }
            } else if (seat == lastToMove) {
                Move lastMove = moveHist.get(stateIndex-1);
                SimpleState lastState = game.getState(stateIndex-1);
                int lastPhase = lastState.getPhase(); 
                int ltm = lastMove.source;
                String lastText = "";
                if (lastPhase == 1) {
                    if (lastMove.action.equals("p")) {
                        if (state.getMaxBid() == 0) lastText = "[<18]";
                        else lastText = "[" + '\u2264' + state.getMaxBid() + "]";
                    } else {
                        lastText = "[" + '\u2265' + state.getMaxBid() + "]";
                    }
                } else if (lastPhase == 2) {
                    if (lastMove.action.equals("p")) {
                        lastText = "[<" + maxBidToPlayer[ltm] + "]";
                    } else {
                        lastText = "[" + '\u2265' + maxBidToPlayer[ltm] + "]";     
                    }
                } else {
                    lastText = bidRange(state, seat, maxBidToPlayer[seat]);
                }
                text += ' ' + lastText;
            } else if (phase >= 3) {
                text += " " + bidRange(state, seat, maxBidToPlayer[seat]);
            } else if (phase > 0 && (state.getMaxBid(seat) != 0 || maxBidToPlayer[seat] != 0)) {
                text += " " + bidRange(state, seat, maxBidToPlayer[seat]);
            }
			playerTextPanel.infoLabels[pIdx].setText(text);
        }

        int[] hands = new int[3];
        Array<Card> moveCards = new Array<>();
        for (pIdx = 0; pIdx < 3; pIdx++) {
            hands[pIdx] = state.getHand(pIdx);
        }
        if (stateIndex < moveHist.size()) {
            Card card = Card.fromString(moveHist.get(stateIndex).action);
            if (card != null) {
                moveCards.add(card);
            }
        }
        // In phase 5 the skat cards are added to the mover's hand bits so they are drawn and can
        // be picked with the rest of the hand.
        if (phase == 5) {
            moveCards.add(state.getSkat0());
            moveCards.add(state.getSkat1());
            hands[toMove] |= state.getSkatBits();
        }

        drawCtx.pickInfo.clear();
        // Only the viewer's hand is drawn as active, and only in phases 5 and 6; the two upper
        // hands are never pickable.
        boolean cardsActive = (phase == 6 || phase == 5);
        
        int seat = playerView;
        int handA = hands[seat];
        int numCards = state.numCards(seat);
        DrawCards.drawHand(handA, numCards, 0, 0, app.ftox(1.0), app.ftoy(BOTTOM_YFRAC), cardsActive, "center", sortMode, "down", drawCtx, sr);
        seat = (seat + 1) % 3;
        int handB = hands[seat];
        numCards = state.numCards(seat);
        DrawCards.drawHand(handB, numCards, 0, app.ftoy(1.0-TOP_YFRAC), app.ftox(WIDTH_2_3_FRAC), app.ftoy(TOP_YFRAC), false, "center", sortMode, "up", drawCtx, sr);
        seat = (seat + 1) % 3;
        int handC = hands[seat];
        numCards = state.numCards(seat);
        DrawCards.drawHand(handC, numCards, app.ftox(1-WIDTH_2_3_FRAC), app.ftoy(1.0-TOP_YFRAC), app.ftox(WIDTH_2_3_FRAC), app.ftoy(TOP_YFRAC), false, "center", sortMode, "up", drawCtx, sr);

        showButtons();

    }
    /**
     * True only for a player at the table who is not in party 1, before phase 7, when the other
     * non-declarer seat's resigned count is exactly 1.
     */
    private boolean shouldShowResignationPopup() { 
        int player = game.getOwner();
        SimpleState state = game.getCurrentState();
        if (state.getParty(player) == 1) return false;
        if (!this.isPlayer) return false;
        if (state.getPhase() == 7) return false;
        int count = 0;
        for (int i = 0; i < 3; i++) {
            if (i != state.getDeclarer() && i != player) {
                count += state.getResigned(i);
            }
        }
        return count == 1; 
    }

    /**
     * Finds the pick entry whose centred rectangle contains the touch, searching from the last
     * entry added, so among overlapping cards the latest one wins; i ends at -1 on a miss.
     */
    private void touchDown(float x, float y) {
        PickInfo pi = null;
        int i = 0;
        for (i = drawCtx.pickInfo.size()-1; i >= 0; i--) {
            pi = drawCtx.pickInfo.get(i);
            if (x > pi.mx - pi.w / 2.0 && x < pi.mx + pi.w / 2.0
                    && y > pi.my - pi.h / 2.0 && y < pi.my + pi.h / 2.0) {
                break;
            }
        }
        if (i >= 0) {
            int phase = game.getState(stateIndex).getPhase();
            // In phase 6 a tapped card is played through sendMove; in phase 5 taps toggle a card's
            // selection, with at most two selected at once.
            if (phase == 6) {
                sendMove(pi.card.toString());
            } else if (phase == 5) {
                if (drawCtx.selectedCards.contains(pi.card)) {
                    drawCtx.selectedCards.remove(pi.card);
                } else
                if (drawCtx.selectedCards.size() < 2) {
                    drawCtx.selectedCards.add(pi.card);
                }
            }
            requestRendering();
        }
    }
    private GameScreen getThis() { return this; }

    /**
     * Replaces the game with a DeepCloner clone of the table's game and finds the viewer's seat;
     * an unknown player watches from seat 0 with isPlayer false.
     */
    public void handleTableStartMsg(ServiceClient.TableStartMsg msg) {
        roomId = msg.roomId;
        table = msg.table;
        game = (SimpleGame)DeepCloner.clone(table.getGame());

        isPlayer = true;
        playerView = table.playerInGameIndex(msg.player);
        if (playerView < 0) {
            playerView = 0;
            isPlayer = false;
        }

        setBid();
        gameChange();

        // Hiding the dialog is posted to the application thread rather than done on the caller's
        // thread.
        Gdx.app.postRunnable(new Runnable() {
            public void run() {
                gameEndDialog.hide();
            }
        });

        requestRendering();
    }

    void setBid() {
        SimpleState state = game.getCurrentState();
        if (state.getPhase() == 1) {
            int nextBid = SimpleState.nextLegalBid(state.getMaxBid());
            bidPanel.setBid(nextBid);
        }
    }

    /**
     * Reloads the game from the table and jumps to the newest state; the table reference set by
     * handleTableStartMsg must already be present.
     */
    public void handleTablePlayMsg(ServiceClient.TablePlayMsg msg) {
        game = (SimpleGame)DeepCloner.clone(table.getGame());
        setBid();
        gameChange();
        requestRendering();
    }


    public void handleTableEndMsg(ServiceClient.TableEndMsg msg) {
        table = msg.table;
        game = (SimpleGame)DeepCloner.clone(table.getGame());
        // A room id of "RushSkat" returns to the Rush Skat table screen; any other room returns to
        // the bot table screen.
        final RushSkatTableScreen gotoScreen =
            msg.roomId.equals("RushSkat") ? app.rushSkatTableScreen : app.botSkatTableScreen;
        gameChange();

        // Dialog update, display and the result report run on the application thread after the
        // game has been replaced.
        Gdx.app.postRunnable(new Runnable() {
            public void run() {
                gameEndDialog.resultUpdate(game, app, gotoScreen);
                gameEndDialog.show();
                reportGame(gotoScreen);
            }
        });
    }

    /**
     * Appends a one-line result to the target screen. A declarer's points are the absolute
     * declaration value plus 50: e.g. declValue 24 gives "won 74", declValue -48 gives -(-48 - 50)
     * = 98 lost.
     */
    void reportGame(RushSkatTableScreen gotoScreen) {
        GameResult gr = new GameResult();
        SimpleState st = game.getCurrentState();
        st.gameResult(gr);
        String msg = app.i18n("Game") + " " + table.getGameNum() + ": ";
        if (gr.passed) {
            msg += app.i18n("all players passed");
        } else if (gr.declarer >= 0) {
            int v;
            if (gr.declValue > 0) {
                v = gr.declValue + 50;
            } else {
                v = -(gr.declValue - 50);
            }
            if (gr.declValue > 0) {
                msg += app.i18n("{0} won {1} points",
                    game.getPlayerName(gr.declarer), v);
            } else {
                msg += app.i18n("{0} lost {1} points", 
                    game.getPlayerName(gr.declarer), v);
            }
        } else if (gr.timeout >= 0) {
            msg += app.i18n("player {0} timeout",
                game.getPlayerName(gr.timeout));
        }
        gotoScreen.appendMsg(msg);
    }

    @Override
    public void show() {
        super.show();
        // Any sort mode other than -1 is reset to 3 each time the screen is shown, and the bid
        // panel is refreshed for the current state.
        int sm = sortPanel.getSortMode();
        if (sm != -1) {
            sm = 3;
            sortPanel.setSortMode(sm);
        }
        sortMode = sm;
        setBid();
    }

    @Override
    public void deckChanged() {
        // The stage is emptied so init can rebuild every panel and button with the new deck's
        // assets, then the view returns to the newest state.
        stage.clear();

        init();

        gameChange();
        requestRendering();
    }

    @Override
    protected void tick() {
        // Clock labels are updated on the application thread through postRunnable.
        Gdx.app.postRunnable(new Runnable() {
            public void run() {
                playerTextPanel.updateClocks();
            }
        });
    }
}
