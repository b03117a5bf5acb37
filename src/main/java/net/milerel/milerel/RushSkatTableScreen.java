/*
 * Shows one table inside a room: a title with the game count, a results grid with one row per
 * seat, a chat and event log with a text input, and the Ready and (outside XSkat) Last Game
 * buttons. Every server command is built as "room <roomId> table <tableId> <clientId> <verb>" from
 * the ids that handleTableJoinedMsg stores. The yell and state handlers post their UI changes to
 * the render thread with Gdx.app.postRunnable. tick then refreshes the per-seat timer labels from
 * the table kept in currentTable, and appendMsg raises textAdded so the chat table's layout
 * scrolls the log to the bottom.
 */
package net.milerel.milerel;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import java.util.ArrayList;
import java.util.List;

import net.milerel.client.ServiceClient;

import static net.milerel.milerel.MileRel.PAD;
import static net.milerel.milerel.MileRel.ftox;
import static net.milerel.milerel.MileRel.ftoy;

public class RushSkatTableScreen extends MyScreen {
    final boolean TESTING = false;
    final double TEXT_WIDTH_FRAC = 0.9;
    final double INPUT_WIDTH_FRAC = 0.75;

    String roomId, tableId;
    Label titleLabel, msgHist;
    Table resultTable;
    /**
     * Four labels created once in the constructor and indexed by seat; each rebuild of resultTable
     * adds the same instances again, so tick's updates keep showing in the new grid.
     */
    Label[] remReadyTimeLabels;
    ScrollPane msgScrollPane;
    /**
     * Set by appendMsg and cleared by the chat table's layout once it has scrolled to the new
     * text.
     */
    boolean textAdded = false;
    net.milerel.common.Table currentTable;
    boolean xskatVersion = false;
    long tableStateMsgTimeMs;

    /**
     * Each entry is prefixed with a newline, so after the log is reset to "" the first entry sits
     * below an empty line; it changes a label and so is only called from the render thread.
     */
    void appendMsg(String s) {
        textAdded = true;
        msgHist.setText(msgHist.getText() + "\n" + s);
    }

    public RushSkatTableScreen(final MileRel app, boolean xskatversion) {
        super(app);
        xskatVersion = xskatversion;
        final Table mainTable = new Table();
        mainTable.setDebug(TESTING);
        mainTable.setFillParent(true);

        Table topTable = new Table();
        topTable.left().pad(PAD * 2);
        Texture texture = new Texture("images/icons/ic_arrow_back_black_48dp.png");
        Button backButton = app.newPaddedImageButton(texture, new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Only sends the leave command; this listener does not switch screens itself.
                app.send("room "+roomId + " table " + tableId + " " + app.getServiceClient().getClientId() + " leave");
            }
        }, 0, ftoy(0.1052631), false);
        topTable.add(backButton);
        titleLabel = new Label("", app.skin);
        titleLabel.setAlignment(Align.center);
        topTable.add(titleLabel).center().expandX().fillX();
        mainTable.add(topTable).fillX().expandX();
        mainTable.row();

        resultTable=new Table();
        mainTable.add(resultTable);
        mainTable.row();

        // scrolls the chat history to the bottom after new text was appended
        Table chatTable = new Table() {
           @Override
            public void layout() {
               super.layout();
               // The scroll position is set after super.layout so it applies to the new content
               // height; X is reset to 0 to keep the wrapped text aligned left.
               if (textAdded) {
                   textAdded = false;
                   msgScrollPane.setScrollPercentY(1.0f);
                   msgScrollPane.setScrollPercentX(0.0f);
               }
            }
        };

        final  TextField msgInput = new TextField("", app.skin);
        msgInput.setTextFieldListener(new TextField.TextFieldListener() {
            public void keyTyped (TextField textField, char key) {
                // Enter, sent as either '\r' or '\n', submits the line; any other key just edits
                // the field.
                if (key == '\r' || key == '\n') {
                    String text = textField.getText();
                    // a single "@" toggles random play at this table
                    if (text.equals("@")) {
                        text = "toggle random play";
                        app.send("room "+roomId+" table "+tableId+" "+app.getServiceClient().getClientId()+" rand");
                    }
                    // An empty submission is logged as a single space, so pressing Enter on an
                    // empty field still adds a line.
                    if (text.length() == 0) text = " ";
                     // The typed text is only added to the local log; in this listener only "@"
                     // sends anything to the server.
                     appendMsg(text);
                    textField.setText("");
                }
            }
        });

        Table msgTable = new Table();
        msgHist = new Label("", app.skin);
        msgHist.setWrap(true);
        // The style is copied before its background is replaced, so the shared skin style used by
        // other labels is not changed; the scroll pane style below is copied for the same reason.
        Label.LabelStyle ls = new Label.LabelStyle(msgHist.getStyle());
        ls.background = msgInput.getStyle().background;
        msgHist.setStyle(ls);
        msgTable.add(msgHist).width(ftox(0.93));
        msgScrollPane = new ScrollPane(msgTable, app.skin);
        // Forces the vertical scroll bar to always show, while horizontal scrolling is not forced.
        msgScrollPane.setForceScroll(false,true);
        msgScrollPane.setScrollBarPositions(false,true);
        ScrollPane.ScrollPaneStyle ss = new ScrollPane.ScrollPaneStyle(msgScrollPane.getStyle());
        ss.background=msgInput.getStyle().background;
        msgScrollPane.setStyle(ss);

        chatTable.add(msgInput).fillX().expandX().pad(PAD * 2).row();
        chatTable.add(msgScrollPane).pad(PAD * 2).fill().expand().padTop(PAD * 2).padBottom(PAD * 2);
        mainTable.add(chatTable).expandY().fillY().expandX().fillX();
        mainTable.row();

        Table bottomTable = new Table();
        // The Last Game button is left out in the XSkat version.
        if (!xskatVersion )
            bottomTable.add(app.newPaddedTextButton(app.i18n("Last Game"), new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Sends a fixed marker instead of readable text; handleTableYellMsg turns it
                    // back into a localized sentence for each receiver.
                    app.send("room "+roomId+" table "+tableId+" "+app.getServiceClient().getClientId()+" yell @@@_Last_Game_Msg");
                }
            },0.0f,0.0f,false)).padRight(8*PAD);
        bottomTable.add(app.newPaddedTextButton(app.i18n("Ready"), new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                app.send("room "+roomId+" table "+tableId+" "+app.getServiceClient().getClientId()+" ready");
            }
        },0.0f,0.0f,false));
        mainTable.add(bottomTable).padBottom(2*PAD);
        stage.addActor(mainTable);
        // Gives the chat pane scroll focus so the mouse wheel scrolls the log without a click
        // first.
        stage.setScrollFocus(msgScrollPane);

        remReadyTimeLabels=new Label[4];
        for (int i=0;i<4;++i) remReadyTimeLabels[i]=new Label("",app.skin);
    }
    @Override
    protected void myRender(float delta) {
    }

    /**
     * Only stores the ids that every later command string needs, so it touches no actor and needs
     * no postRunnable.
     */
    public void handleTableJoinedMsg(ServiceClient.TableJoinedMsg msg) {
        roomId = msg.roomId;
        tableId = msg.tableId;
    }

    /**
     * A marker yell becomes the localized leave notice; any other text is shown as sent, as "from:
     * text". The log is changed inside postRunnable so it runs on the render thread.
     */
    public void handleTableYellMsg(ServiceClient.TableYellMsg msg) {
        String yellText=msg.text;
        if ("@@@_Last_Game_Msg".equals(yellText))
            yellText=app.i18n("I have to leave after the next game");
        final String from=msg.from,text=yellText;
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                appendMsg(from + ": " + text);
            }
        });
    }

    /**
     * currentTable is set at once because tick reads it. The four name lists are copied into new
     * lists before the runnable is posted, so the runnable later reads its own copies.
     */
    public void handleTableStateMsg(ServiceClient.TableStateMsg msg) {
        currentTable = msg.table;
        final List<String> joined=new ArrayList<>(msg.joined),reconnected=new ArrayList<>(msg.reconnected),disconnected=new ArrayList<>(msg.disconnected),left=new ArrayList<>(msg.left);
        final net.milerel.common.Table table=msg.table;
        tableStateMsgTimeMs=System.currentTimeMillis();
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                // clearChildren also removes the reused timer labels, which the seat loop below
                // adds back.
                resultTable.clearChildren();
                String version="RushSkat";
                if (xskatVersion) version="XSkat";
                titleLabel.setText(version+" "+app.i18n("Table")+" : "+table.getGameNum()+" "+app.i18n("Game(s)"));
                String[] header={app.i18n("Player"),app.i18n("Wins"),app.i18n("Losses"),app.i18n("Last"),app.i18n("Total"),app.i18n("Ready"),app.i18n("Time")};
                for(int i=0;i<header.length;++i) {
                    Cell c=resultTable.add(new Label(header[i], app.skin));
                    c.padLeft(4*PAD);
                    c.padRight(4*PAD);
                }
        resultTable.row();
                // An empty seat shows "."; a disconnected seat shows its previous name in brackets
                // instead, for example "[p1]".
                for (int i = 0; i < table.getSeatNum(); ++i) {
                    String name=table.getPlayerAtTable(i);
                    if (name==null) name=".";
                    if (table.getDisconnectedAtTable(i))
                        name="["+table.getPreviousNameAtTable(i)+"]";
                    resultTable.add(new Label(name, app.skin));
                    resultTable.add(new Label(""+table.getWins(i), app.skin));
                    resultTable.add(new Label(""+table.getLosses(i), app.skin));
                    resultTable.add(new Label(""+table.getLastPts(i), app.skin));
                    resultTable.add(new Label(""+table.getScore(i), app.skin));
                    resultTable.add(new Label(table.getReady(i)?app.i18n("yes"):app.i18n("no"), app.skin));
                    resultTable.add(remReadyTimeLabels[i]);
                    resultTable.row();
                }
                // Each non-empty list adds one log line: joined ["a","b"] gives the localized
                // "joined" followed by ": a b".
                if (!joined.isEmpty()) {
                    String line = app.i18n("joined")+":";
                    for(String s:joined) line += " " + s;
                    appendMsg( line );
                }
                if (!reconnected.isEmpty()) {
                    String line = app.i18n("reconnected")+":";
                    for(String s:reconnected) line+=" "+s;
                    appendMsg( line );
                }
                if (!disconnected.isEmpty()) {
                    String line = app.i18n("disconnected")+":";
                    for(String s:disconnected) line+=" "+s;
                    appendMsg( line );
                }
                if (!left.isEmpty()) {
                    String line = app.i18n("left")+":";
                    for(String s:left) line+=" "+s;
                    appendMsg( line );
                }
            }
        });
    }

    /**
     * For each seat, the not-ready time is cut to whole seconds, so 9500 ms shows 9. Ready seats
     * use the default font, a not-ready seat under 10 s turns red, and the rest turn green. A
     * fresh copy of the style is made each tick so the font change stays on that label.
     */
    @Override
    protected void tick() {
        if (currentTable!=null) {
            for(int i=0;i<currentTable.getSeatNum();++i) {
                int seconds=(int)(currentTable.notReadyTimeMs(i)*0.001);
                Label.LabelStyle ls = new Label.LabelStyle(remReadyTimeLabels[i].getStyle());
                if (currentTable.getReady(i)) ls.font = app.defFont;
                else if (seconds < 10) ls.font = app.defFontRed;
                else ls.font = app.defFontGreen;
                remReadyTimeLabels[i].setStyle(ls);
                remReadyTimeLabels[i].setText("" + seconds);
            }
        }
    }

    /**
     * Clears the log, then adds the welcome text as its only entry.
     */
    public void welcomeMsg() {
        msgHist.setText("");
        appendMsg(app.i18n("Welcome to this table. Please press Ready to indicate that you are ready to play and use the Back button to leave the table when done."));
    }
}
