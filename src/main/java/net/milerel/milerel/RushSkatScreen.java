/*
 * Shows the rush room: a title, player and table counts, help text with timing limits, and a Play
 * button. The layout is built with placeholders. handleRoomEnteredMsg records the room ID, fills
 * the labels from the server's summary and binds Play to send an assign command for that room.
 * Back asks the server to leave the rooms instead of switching screens locally.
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

// screen for the rush room, which gives more detailed information
public class RushSkatScreen extends MyScreen {

    final boolean TESTING = false;

    final double TEXT_WIDTH_FRAC = 0.9;
    final double INPUT_WIDTH_FRAC = 0.5;

    String roomId;

    Label titleLabel;
    Label infoLabel;

    TextButton assignButton;

    public RushSkatScreen(final MileRel app) {
        super(app);

        // paddings
        float ptb = 4 * MileRel.PAD;
        float plr = 10 * MileRel.PAD;

        // use full screen
        Table table = new Table();
        table.setFillParent(true);

        // title
        double ftitle = 0.1052631;
        Table topTable = new Table();
        topTable.left().pad(2*MileRel.PAD);
        Texture exitTex = new Texture("images/icons/ic_arrow_back_black_48dp.png");
        topTable.add(app.newPaddedImageButton(exitTex, new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // ask the server to leave the rooms
                app.send("leave_rooms");
            }
        }, 0f, app.ftoy(ftitle), false));
        titleLabel = new Label("", app.skin);
        titleLabel.setAlignment(Align.center);
        topTable.add(titleLabel).center().expandX().fillX();
        table.add(topTable).fillX().expandX();
        table.row();

        // participants and room information
        infoLabel = new Label("xx Players, yy Tables", app.skin);
        infoLabel.setAlignment(Align.center);
        // Cell padding goes top, left, bottom, right, so plr (10 pads) is applied above and below
        // and ptb (4 pads) at the sides.
        table.add(infoLabel).pad(plr, ptb, plr, ptb);
        table.row();

        // explanation
        net.milerel.common.Table t = new net.milerel.common.Table(null);
        t.init(null, "", "", "3", null, null);
        Label textLabel = new Label(app.i18n("In this room players get" +
                " randomly seated and empty seats are filled with XSkat (a fast " +
                "but not particularly strong Skat program). " +
                "Players have {0} seconds to start a new game and {1} " +
                "seconds base time plus increments to finish the game.", t.NOT_READY_TIME_SEC, t.GAME_TIME_SEC), app.skin);
        textLabel.setWrap(true);
        table.add(textLabel).width(app.ftox(0.9f)).fillY().expandY().pad(2*MileRel.PAD);
        table.row();

        // assign me to room button
        assignButton = app.newPaddedTextButton(app.i18n("Play"), null,
                0f, app.ftoy(0.1052631), false);
        table.add(assignButton).pad(plr, ptb, plr, ptb);

        stage.addActor(table);
    }

    @Override
    protected void myRender(float delta) {

    }

    /**
     * Example with untranslated labels: roomId "R", occupancy 5, maxOccupancy 20 and tableNumber 1
     * give the title "R Room" and the info text "Players: 5/20", then on the next line "Tables:
     * 1".
     */
    protected void handleRoomEnteredMsg(ServiceClient.RoomEnteredMsg msg) {
        final ServiceClient.EnteredRoom entRoom = msg.room;
        final ServiceClient.RoomSummary rs = entRoom.summary;
        roomId = rs.roomId;
        titleLabel.setText(rs.roomId + " "+app.i18n("Room"));
        infoLabel.setText(app.i18n("Players")+": "+rs.occupancy+"/"+rs.maxOccupancy+"\n"+app.i18n("Tables")+": "+rs.tableNumber);
        // Clearing first keeps exactly one assign listener, for the latest room.
        assignButton.clearListeners();
        assignButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                app.send("room "+rs.roomId+" assign");
            }
        });
    }
}
