/*
 * Builds a table view from nested scene2d tables: a top bar with back and settings icons, a games
 * pane and a chat pane side by side, then a player grid with a ready button. Pressing Enter in the
 * chat input appends the typed line to msgHist and sets textAdded. The chat table's overridden
 * layout then scrolls the history to its bottom once. handleTableJoinedMsg stores roomId and
 * tableId, which the ready button reads when clicked, so a click before that handler runs sends
 * "null" in their place.
 */
package net.milerel.milerel;

import static net.milerel.milerel.MileRel.PAD;
import static net.milerel.milerel.MileRel.ftox;
import static net.milerel.milerel.MileRel.ftoy;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextArea;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import net.milerel.client.ServiceClient;

public class TableScreen extends MyScreen {
  final double TEXT_WIDTH_FRAC = 0.9;
  final double INPUT_WIDTH_FRAC = 0.5;
  String roomId;
  String tableId;
  public Label msgHist;
  public ScrollPane msgScrollPane;
  /**
   * Set by the input listener and cleared in chatTable.layout, so the scroll jump happens once per
   * added line rather than on every layout pass.
   */
  boolean textAdded = false;

  public TableScreen(final MileRel app) {
    super(app);

    Table table = new Table();
    table.setDebug(app.DEBUG);
    table.setFillParent(true);

    Table topTable = new Table();
    topTable.left().pad(2 * PAD);
    Texture exitTex = new Texture("images/icons/ic_arrow_back_black_48dp.png");
    topTable.add(app.newPaddedImageButton(exitTex, null,
        0f, ftoy(0.1052631), false));
    Label l = new Label("Table", app.skin); l.setAlignment(Align.center);
    topTable.add(l).center().expandX().fillX();
    Texture settingsTex = new Texture("images/icons/ic_settings_black_48dp.png");
    topTable.add(app.newPaddedImageButton(settingsTex, new ClickListener() {
      @Override
      public void clicked(InputEvent event, float x, float y) {
      }
    }, 0f, ftoy(0.1052631), false));
    table.add(topTable).fillX().expandX().colspan(2);
    table.row();

    Table chatTable = new Table() {
      @Override
      public void layout() {
        // Scrolling runs after super.layout because the scroll pane's scroll range for the longer
        // text is only known once layout has sized the label.
        super.layout();
        // after new text was added, scroll the history to its bottom
        if (textAdded) {
          textAdded = false;
          msgScrollPane.setScrollPercentY(1f);
          // Resets any horizontal offset so each line's start is visible.
          msgScrollPane.setScrollPercentX(0f);
        }
      }
    };

    Table gameTable = new Table();

    TextField msgInput = new TextField("", app.skin);

    msgInput.setTextFieldListener(new TextField.TextFieldListener() {
      @Override
      public void keyTyped(TextField textField, char c) {
        // Either line-ending character counts as Enter.
        if (c == '\r' || c == '\n') {
          String s = textField.getText();
          // An empty submission becomes one space, so pressing Enter on an empty field appends "
          // \n" to the history.
          if (s.length() == 0)
            s = " ";
          textAdded = true;
          // History grows by concatenation, e.g. "hi\n" plus "yo" gives "hi\nyo\n".
          msgHist.setText(msgHist.getText() + s + "\n");
          textField.setText("");
        }
      }
    });

    // msgHist is assigned after the listener above refers to it; this works because the listener
    // only reads the field when a key is typed, after the constructor has finished.
    msgHist = new Label ("", app.skin);

    msgHist.setWrap(true);
    // Copies the skin's label style so that setting the background changes only this label, not
    // every label sharing that style.
    Label.LabelStyle ls = new Label.LabelStyle(msgHist.getStyle());
    ls.background = msgInput.getStyle().background;
    msgHist.setStyle(ls);

    msgScrollPane = new ScrollPane(msgHist, app.skin);
    msgScrollPane.setForceScroll(false, false);
    // Horizontal bar at the top, vertical bar on the right; no bar is forced when the text fits.
    msgScrollPane.setScrollBarPositions(false, true);

    chatTable.add(msgInput).fillX().expandX().padTop(2 * PAD).padRight(2 * PAD).padLeft(2 * PAD);
    Texture sendTex = new Texture("images/icons/ic_send_black_48dp.png");
    chatTable.add(app.newPaddedImageButton(sendTex, null,
        0f, ftoy(0.1052631), false)).padRight(2 * PAD);
    chatTable.row();
    // The history spans both chat columns (input and send button) beneath them.
    chatTable.add(msgScrollPane).
        colspan(2).width(ftox(0.49)).
        fillY().expandY().padTop(2 * PAD).padBottom(2*PAD);

    Label gameHeader = new Label("Games", app.skin);
    final TextArea gameHist = new TextArea("", app.skin);
    ScrollPane gameScrollPane = new ScrollPane(gameHist, app.skin);
    gameScrollPane.setForceScroll(false, false);

    gameTable.add(gameHeader).fillX().expandX().pad(2 * PAD);
    gameTable.row();
    gameTable.add(gameScrollPane).fill().expandY().pad(2 * PAD);
    // Games and chat each get half the width, which is why the top bar above spans two columns.
    table.add(gameTable).width(ftox(0.5)).fillY().expandY();
    table.add(chatTable).width(ftox(0.5)).fillY().expandY();

    table.row();

    Table playerTable = new Table();

    final String[] header = {"Player", "Lang.", "Wins", "Losses", "Last", "Total", "Ready", "Time"};
    final String[] line =   {"MMMMMMMM", "EDF",  "106",  "199", "-144", "2039", "X", "30"};
    // line is indexed with header.length, so both arrays must keep the same length.
    for (int j = 0; j < header.length; j++) {
      playerTable.add(new Label(header[j], app.skin));
    }
    playerTable.row();

    // Three identical rows, each built from the line array.
    for (int i = 0; i < 3; i++) {
      for (int j = 0; j < header.length; j++) {
        playerTable.add(new Label(line[j], app.skin));
      }
      playerTable.row();
    }

    final HorizontalGroup hg = new HorizontalGroup();
    hg.addActor(playerTable);

    Texture checkTex = new Texture("images/icons/ic_check_black_48dp.png");
    hg.addActor(app.newPaddedImageButton(checkTex, new ClickListener() {
      @Override
      public void clicked(InputEvent event, float x, float y) {
        // Sends "room <roomId> table <tableId> <clientId> ready", with ids from the last
        // joined-table message.
        app.send("room " + roomId + " table " + tableId + " " + app.getServiceClient().getClientId() + " ready");
      }
    }, 0f, ftoy(0.1052631), false));

    table.add(hg).colspan(2);
    stage.addActor(table);

    // Gives the chat history scroll focus so mouse-wheel input scrolls it.
    stage.setScrollFocus(msgScrollPane);
  }

  @Override
  protected void myRender(float delta) {

  }

  /**
   * Only records the ids; the screen layout is not changed.
   */
  public void handleTableJoinedMsg(ServiceClient.TableJoinedMsg msg) {
    roomId = msg.roomId;
    tableId = msg.tableId;
  }
}
