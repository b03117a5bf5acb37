/*
 * Builds the XSkat room screen: a top bar with a back button that sends "leave_rooms" and a title,
 * a room info label, a description whose time limits are read from a temporary common Table, and
 * three assignment buttons. handleRoomEnteredMsg fills the title and info from the room summary.
 * It also replaces the buttons' click listeners with ones that send an assign command for that
 * room. Until that handler has run, the title is empty and the info label shows its placeholder
 * text.
 */
package net.milerel.milerel;

import static net.milerel.milerel.MileRel.PAD;
import static net.milerel.milerel.MileRel.ftox;
import static net.milerel.milerel.MileRel.ftoy;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import net.milerel.client.ServiceClient;

public class XSkatScreen extends MyScreen {
  final boolean TESTING = false;
  final double TEXT_WIDTH_FRAC = 0.9;
  final double INPUT_WIDTH_FRAC = 0.5;
  String roomId;
  Label titleLabel;
  Label infoLabel;
  TextButton assignXXButton;
  TextButton assignXMButton;
  TextButton assignMMButton;

  public XSkatScreen(final MileRel app) {
    super(app);

    // Used with pad(top, left, bottom, right): the info label gets 10*PAD above and below and
    // 4*PAD on each side.
    float ptb = 4 * PAD, plr = 10 * PAD;

    Table table = new Table();
    table.setFillParent(true);

    Table topTable = new Table();
    topTable.left().pad(2 * PAD);
    Texture exitTex = new Texture("images/icons/ic_arrow_back_black_48dp.png");
    topTable.add(app.newPaddedImageButton(exitTex, new ClickListener() {
      @Override
      public void clicked(InputEvent event, float x, float y) {
        app.send("leave_rooms");
      }
    }, 0f, ftoy(0.1052631), false));

    titleLabel = new Label("", app.skin); titleLabel.setAlignment(Align.center);
    topTable.add(titleLabel).center().expandX().fillX();
    table.add(topTable).fillX().expandX();

    table.row();

    infoLabel = new Label("xx Players, yy Tables", app.skin);
    infoLabel.setAlignment(Align.center);
    table.add(infoLabel).pad(plr, ptb, plr, ptb);

    table.row();

    // temporary table, only used to read the time limits
    net.milerel.common.Table t = new net.milerel.common.Table(null);
    t.init(null, "", "", "XSkat3", null, null);

    // {0} receives the time to start a game and {1} the time to finish it, in that order.
    Label textLabel = new Label(app.i18n("In this room you can play with XSkat (a fast but not particularly strong Skat program) at your own pace. You have {0} seconds to start a new game and {1} seconds to finish the game.", t.NOT_READY_TIME_SEC, t.GAME_TIME_SEC), app.skin);
    textLabel.setWrap(true);
    // The fixed width makes the text wrap; expandY gives this row the leftover vertical space.
    table.add(textLabel).width(ftox(0.9f)).fillY().expandY().pad(2 * PAD);

    table.row();

    Table bTable = new Table();
    bTable.add(assignMMButton = app.newPaddedTextButton(app.i18n("2 Muppets"),
        null, 0f, ftoy(0.1052631), false)).padRight(plr);
    bTable.add(assignXMButton = app.newPaddedTextButton(app.i18n("XSkat+Muppet"),
        null, 0f, ftoy(0.1052631), false)).padRight(plr);
    bTable.add(assignXXButton = app.newPaddedTextButton(app.i18n("2 XSkats"),
        null, 0f, ftoy(0.1052631), false));
    // Bottom padding is twice the top, 8*PAD against 4*PAD.
    table.add(bTable).padTop(ptb).padBottom(2*ptb);

    stage.addActor(table);
  }

  @Override
  protected void myRender(float delta) {

  }

  protected void handleRoomEnteredMsg(ServiceClient.RoomEnteredMsg msg) {
    // Final locals let the anonymous listeners capture rs, so each click sends the room id from
    // the most recent message.
    final ServiceClient.EnteredRoom entRoom = msg.room;
    final ServiceClient.RoomSummary rs = entRoom.summary;
    roomId = rs.roomId;
    titleLabel.setText(rs.roomId + " " + app.i18n("Room"));
    // For occupancy 3, maxOccupancy 6 and 2 tables this reads "Players: 3/6" then "Tables: 2" on a
    // new line, with the words translated.
    infoLabel.setText(app.i18n("Players") + ": " + rs.occupancy + "/" + rs.maxOccupancy + "\n" +
        app.i18n("Tables") + ": " + rs.tableNumber);
    // Clearing first keeps a repeated room-entered message from leaving listeners bound to an
    // earlier room, which would send extra commands per click.
    assignXXButton.clearListeners();
    assignXXButton.addListener(new ClickListener() {
      @Override
      public void clicked(InputEvent event, float x, float y) {
        // The three buttons differ only in the suffix: "assign" for two XSkats, "assign_xm" for
        // XSkat plus Muppet, "assign_mm" for two Muppets.
        app.send("room " + rs.roomId + " assign");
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
