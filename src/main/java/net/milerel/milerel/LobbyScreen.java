/*
 * Shows the rooms known to the service client as a scrolling column of buttons under a title bar;
 * clicking a room sends enter_room with that room's id. handleRoomSummaryMsg rebuilds the column
 * from app.getServiceClient().id2RoomSummary and requests a frame, so the column reflects the map
 * only as of the last call.
 */
package net.milerel.milerel;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import net.milerel.client.ServiceClient;

import static net.milerel.milerel.MileRel.PAD;
import static net.milerel.milerel.MileRel.ftoy;

public class LobbyScreen extends MyScreen {
    final double TEXT_WIDTH_FRAC = 0.9;
    final double INPUT_WIDTH_FRAC = 0.5;
    Table roomTable;

    public LobbyScreen(final MileRel app) {
        super(app);

        Table table = new Table();
        table.setDebug(app.DEBUG);
        table.setFillParent(true);

        Table topTable = new Table();
        topTable.left().pad(2 * PAD);
        Texture exitTex = new Texture("images/icons/ic_arrow_back_black_48dp.png");
        topTable.add(app.newPaddedImageButton(exitTex, null, 0, ftoy(0.1052631), false));
        Label l = new Label("Lobby", app.skin);
        l.setAlignment(Align.center);
        topTable.add(l).center().expandX().fillX();
        Texture settingsTex = new Texture("images/icons/ic_settings_black_48dp.png");
        topTable.add(app.newPaddedImageButton(settingsTex, new ClickListener() {
            @Override
            public void clicked(InputEvent e, float x, float y) {
                app.mySetScreen(app.settingsScreen);
            }
        }, 0, ftoy(0.1052631), false));

        table.add(topTable).fillX().expandX();
        table.row();

        roomTable = new Table();
        final ScrollPane scrollPane = new ScrollPane(roomTable, app.skin);
        // Forces vertical scrolling only, so the vertical scroll bar stays available even when all
        // rooms fit.
        scrollPane.setForceScroll(false, true);
        table.add(scrollPane).fillY().expand();
        table.row();

        Label textLabel = new Label("Select a room to enter.", app.skin);
        table.add(textLabel).pad(2 * PAD);

        stage.addActor(table);
        // Scroll focus lets the mouse wheel scroll the room list without the pointer hovering over
        // it first.
        stage.setScrollFocus(scrollPane);
    }

    @Override
    protected void myRender(float delta) {

    }

    public void handleRoomSummaryMsg() {
        // Drops the previous rows, so rooms that have left the map disappear.
        roomTable.clearChildren();

        for (final ServiceClient.RoomSummary rs: app.getServiceClient().id2RoomSummary.values()) {
            // For example, room 7 of type BotSkat with 2 of 3 seats taken at table 4 gives "7 -
            // BotSkat - 2/3 - 4".
            String txt = rs.roomId + " - " + rs.type + " - " + rs.occupancy + "/" + rs.maxOccupancy + " - " + rs.tableNumber;
            roomTable.add(app.newPaddedTextButton(txt, new ClickListener() {
                @Override
                public void clicked(InputEvent e, float x, float y) {
                    // rs is final per iteration, so each listener sends the id of its own room.
                    app.send("enter_room " + rs.roomId);
                }
            }, 0, 0, false)).row();
        }

        // Needed when continuous rendering is off, because changing actors alone does not trigger
        // a frame.
        Gdx.graphics.requestRendering();
    }
}
