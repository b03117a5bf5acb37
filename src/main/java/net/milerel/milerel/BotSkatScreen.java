/*
 * Drives the room for playing against bots. The constructor builds the title and info labels, a
 * translated description whose timing values come from a temporary game table, and three
 * bot-assignment buttons without listeners. When the server reports that a room was entered,
 * handleRoomEnteredMsg fills the labels from the room summary and binds each button to send a
 * "room <id> assign_…" command for that room. The back button does not switch screens itself; it
 * only sends "leave_rooms" to the server.
 */
package net.milerel.milerel;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import net.milerel.client.ServiceClient;

public class BotSkatScreen extends MyScreen {
    /**
     * Unused in this class: the tables here never call setDebug.
     */
    final boolean TESTING = false;
    final double TEXT_WIDTH_FRAC = 0.9,            // width label
            INPUT_WIDTH_FRAC = 0.5;          // width of labels and buttons
    /**
     * Holds the id of the most recently entered room, set in handleRoomEnteredMsg.
     */
    String roomId;

    Label titleLabel, infoLabel;
    TextButton assignXXButton,
               assignXMButton,
               assignMMButton;

    public BotSkatScreen(final MileRel app) {
        super(app);
        float ptb = 4 * MileRel.PAD, plr = 10 * MileRel.PAD;

        Table table = new Table();
        table.setFillParent(true);

        Table topTable = new Table();
        topTable.left().pad(2 * MileRel.PAD);
        Texture exitTex = new Texture("images/icons/ic_arrow_back_black_48dp.png");
        topTable.add(app.newPaddedImageButton(exitTex, new ClickListener() {
            public void clicked(InputEvent e, float x, float y) {
                app.send("leave_rooms");
            }
        }, 0, MileRel.ftoy(0.1052631), false));
        titleLabel = new Label("", app.skin);
        titleLabel.setAlignment(Align.center);
        topTable.add(titleLabel).center().expandX().fillX();
        table.add(topTable).fillX().expandX();
        table.row();

        infoLabel = new Label("xx Players, yy Tables", app.skin);
        infoLabel.setAlignment(Align.center);
        // Table.pad takes top, left, bottom, right, so plr pads above and below and ptb pads at
        // the sides.
        table.add(infoLabel).pad(plr, ptb, plr, ptb);
        table.row();

        // get info from temp table object
        net.milerel.common.Table t = new net.milerel.common.Table(null);
        // The table is initialised only so that its time constants can be read for the text below.
        t.init(null, "", "", "XSkat3", null, null);

        // The {0} and {1} placeholders receive the start and game time limits in seconds.
        Label textLabel = new Label(app.i18n("In this room you can play with XSkat (a fast but not particularly strong Skat program) " +
                "and the much stronger Muppets (kermit, zoot, theCount) at your own pace. " +
                "You have {0} seconds to start a new game and {1} seconds to finish the game.",
                t.NOT_READY_TIME_SEC, t.GAME_TIME_SEC), app.skin);
        textLabel.setWrap(true);
        table.add(textLabel).width(MileRel.ftox(0.9f)).fillY().expandY().pad(2*MileRel.PAD);
        table.row();

        Table bTable = new Table();
        // The buttons receive their listeners only in handleRoomEnteredMsg, once a room id is
        // known.
        bTable.add(assignMMButton = app.newPaddedTextButton(app.i18n("2 Muppets"), null, 0,
                MileRel.ftoy(0.1052631), false)).padRight(plr);
        bTable.add(assignXMButton = app.newPaddedTextButton(app.i18n("XSkat+Muppet"), null, 0,
                MileRel.ftoy(0.1052631), false)).padRight(plr);
        bTable.add(assignXXButton = app.newPaddedTextButton(app.i18n("2 XSkats"), null, 0,
                MileRel.ftoy(0.1052631), false));
        table.add(bTable).padTop(ptb).padBottom(2*ptb);
        stage.addActor(table);
    }

    @Override
    protected void myRender(float delta) {
    }

    protected void handleRoomEnteredMsg(ServiceClient.RoomEnteredMsg msg) {
        ServiceClient.EnteredRoom entRoom = msg.room;
        // rs is final so that the listeners below can capture it. A room "R1" makes the first
        // button send "room R1 assign_xx".
        final ServiceClient.RoomSummary rs = entRoom.summary;
        roomId = rs.roomId;
        titleLabel.setText(rs.roomId + " " + app.i18n("Room"));
        // Produces text such as "Players: 2/3" followed by "Tables: 1" on a second line.
        infoLabel.setText(app.i18n("Players") + ": " + rs.occupancy + "/" + rs.maxOccupancy + "\n" +
                          app.i18n("Tables") + ": " + rs.tableNumber);

        // assign bot buttons
        assignXXButton.clearListeners();
        assignXXButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                app.send("room " + rs.roomId + " assign_xx");
            }
        });

        assignXMButton.clearListeners();
        assignXMButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                app.send("room " + rs.roomId + " assign_xm");
            }
        });

        assignMMButton.clearListeners();
        assignMMButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                app.send("room " + rs.roomId + " assign_mm");
            }
        });
    }
}
