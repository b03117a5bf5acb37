/*
 * Shows a centered, wrapped message above check and close icon buttons on a brushed-metal
 * background, on the given stage. The constructor stores its arguments, builds the content and
 * button tables, and calls show(), so the dialog appears as soon as it is constructed. show()
 * packs the dialog, then places it horizontally centered, either topY below the stage's top edge
 * or, for negative topY, vertically centered. Both buttons register null as their result object,
 * so result() tells them apart by which button is pressed.
 */
package net.milerel.milerel;

import static net.milerel.milerel.MileRel.PAD;
import static net.milerel.milerel.MileRel.ftoy;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;

/**
 * Dialog with a check and a close button; yesRunnable runs on check, noRunnable on close, and either
 * may be null.
 */
class TwoInfoDialog extends Dialog {

  Runnable yesRunnable, noRunnable;
  Button myButtonYes;
  Button myButtonNo;
  /**
   * topY is the gap between the stage's top edge and the dialog's top; width is the wrap width of
   * the message label.
   */
  float topY, width;
  Stage stage;
  Drawable myBackground;

  public TwoInfoDialog(String text, float topY, float width,
                       final Runnable yesRunnable,
                       final Runnable noRunnable,
                       Stage stage, final MileRel app) {
    super("", app.skin);

    this.yesRunnable = yesRunnable;
    this.noRunnable = noRunnable;

    this.stage = stage;
    this.topY = topY;
    this.width = width;

    // Used by drawBackground in place of the skin's window background.
    myBackground = new Image(new Texture(Gdx.files.internal("images/brushed-metal.jpg"))).getDrawable();

    Table ct = getContentTable();
    Table bt = getButtonTable();
    Label label = new Label(text, app.skin);
    label.setAlignment(Align.center);
    label.setWrap(true);
    // Fixed label width makes the wrap break at width; padding is top 0, sides 6*PAD, bottom
    // 4*PAD.
    ct.add(label).width(width).pad(0, 6 * PAD, 4 * PAD, 6 * PAD);

    Texture checkTex =
        new Texture("images/icons/ic_check_black_48dp.png");
    Texture closeTex =
        new Texture("images/icons/ic_close_black_48dp.png");

    button(myButtonYes = app.newPaddedImageButton(
        checkTex, null, 0f, ftoy(0.1052631), false),
        null);
    // Empty group as a 10*PAD spacer between the two buttons.
    bt.add(new HorizontalGroup()).width(10 * PAD);
    button(myButtonNo = app.newPaddedImageButton(
        closeTex, null, 0f, ftoy(0.1052631), false),
        null);
    bt.row();
    // Second empty row adds 4*PAD of space below the buttons.
    bt.add(new HorizontalGroup()).height(4 * PAD);

    // Must follow the field assignments above, since show() reads stage and topY.
    show();
    setMovable(false);
    setResizable(false);
  }

  @Override
  protected void drawBackground(Batch batch, float parentAlpha, float x, float y) {
    Color color = getColor();
    // Tinting with the actor color times parentAlpha lets fades on the dialog or its parents reach
    // the stretched background.
    batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
    myBackground.draw(batch, x, y, getWidth(), getHeight());
  }

  public void show() {
    invalidate();
    // Packing first gives getWidth and getHeight their content-based values before they are used
    // for placement.
    pack();
    // negative topY centers the dialog vertically
    if (topY < 0) {
      setPosition(stage.getWidth() / 2f - getWidth() / 2f,
          stage.getHeight() / 2f - getHeight() / 2f);
    } else {
      // Scene2d y grows upward: stage height 800, topY 100 and dialog height 200 give y = 500, so
      // the top edge sits at 700.
      setPosition(stage.getWidth() / 2f - getWidth() / 2f,
          (stage.getHeight() - topY - getHeight()));
    }

    // Passing a null action shows the dialog without animation and keeps the position set above.
    show(stage, null);
  }

  @Override
  public void hide () {
    // hide(null) removes the dialog immediately, without a fade.
    hide(null);
  }


  @Override
  protected void result(Object object) {
    // The two checks are independent; a runnable runs only if its own button reports pressed when
    // result is called.
    if (myButtonYes.isPressed() && yesRunnable != null) {
      yesRunnable.run();
    }
    if (myButtonNo.isPressed() && noRunnable != null) {
      noRunnable.run();
    }
  }
}
