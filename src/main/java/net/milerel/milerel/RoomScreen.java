/*
 * Shows details of one room the server has placed the player in: a title with the room ID,
 * occupancy and table counts, and a Get Seated button. The layout is built once with placeholder
 * text. handleRoomEnteredMsg fills in the labels from a server message and rebinds the button to
 * send that room's assign command. The back button asks the server to leave the rooms, and the
 * settings button switches screens locally.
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

// screen for a room, which gives more detailed information
public class RoomScreen extends MyScreen {

    final double TEXT_WIDTH_FRAC = 0.9;
    final double INPUT_WIDTH_FRAC = 0.5;

    String roomId;
    Label titleLabel;
    Label infoLabel;
    TextButton assignButton;

    public RoomScreen(MileRel app) {
        super(app);
        // use full screen
        Table table = new Table();
        table.setDebug(app.DEBUG);
        table.setFillParent(true);

        // title
        Table topTable = new Table();
        topTable.left().pad(2*MileRel.PAD);
        Texture exitTex = new Texture("images/icons/ic_arrow_back_black_48dp.png");
        topTable.add(app.newPaddedImageButton(exitTex, new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // ask the server to leave the rooms
                app.send("leave_rooms");
            }
        }, 0f, app.ftoy(0.1052631), false));
        titleLabel = new Label(app.i18n("Room"), app.skin);
        titleLabel.setAlignment(Align.center);
        topTable.add(titleLabel).center().expandX().fillX();
        Texture settingsTex = new Texture("images/icons/ic_settings_black_48dp.png");
        topTable.add(app.newPaddedImageButton(settingsTex, new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                app.mySetScreen(app.settingsScreen);
            }
        }, 0f, app.ftoy(0.1052631), false));
        table.add(topTable).fillX().expandX();
        table.row();

        // Placeholder text that handleRoomEnteredMsg replaces.
        infoLabel = new Label("xx Players, yy Tables", app.skin);
        infoLabel.setAlignment(Align.center);
        table.add(infoLabel).fillY().expandY();
        table.row();

        // The button is created with no click action; it does nothing until a room-entered message
        // attaches one.
        table.add(assignButton = app.newPaddedTextButton(app.i18n("Get Seated"), null,
                0f, app.ftoy(0.1052631), false));
        table.row();

        Label textLabel = new Label("", app.skin);
        table.add(textLabel).pad(2*MileRel.PAD);

        stage.addActor(table);
    }

    @Override
    protected void myRender(float delta) {

    }

    /**
     * Stores the room ID only; the labels keep their text until handleRoomEnteredMsg runs.
     */
    public void setId(String roomId) {
        this.roomId = roomId;
    }

    /**
     * Example with untranslated labels: roomId "A", occupancy 3, maxOccupancy 12 and tableNumber 2
     * give the title "Room A" and the info text "Players: 3/12", a blank line, then "Tables: 2".
     */
    protected void handleRoomEnteredMsg(ServiceClient.RoomEnteredMsg msg) {
        final ServiceClient.EnteredRoom entRoom = msg.room;
        final ServiceClient.RoomSummary rs = entRoom.summary;
        titleLabel.setText(app.i18n("Room")+" "+rs.roomId);
        infoLabel.setText(app.i18n("Players")+": "+rs.occupancy+"/"+rs.maxOccupancy+"\n\n"+app.i18n("Tables")+": "+rs.tableNumber);
        // Removing the previous listeners means a click sends assign only for the room most
        // recently entered, not once for each earlier message.
        assignButton.clearListeners();
        assignButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // rs is captured final, so the command always names the room from the message that
                // installed this listener.
                app.send("room "+rs.roomId+" assign");
            }
        });
    }
}
