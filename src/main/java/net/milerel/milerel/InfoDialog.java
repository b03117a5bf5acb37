/*
 * Shows a message box: centred label text over a brushed-metal background, with an optional OK
 * button (check icon) and an optional dock button (arrow icon). The constructor builds the layout
 * and shows the dialog at once. Dialog passes each picked button to result(), which runs the
 * runnable paired with that button. isDrawn records whether a frame has drawn the dialog since it
 * was last hidden.
 */
package net.milerel.milerel;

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
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;

import net.milerel.common.Misc;

import static net.milerel.milerel.MileRel.PAD;
import static net.milerel.milerel.MileRel.ftoy;

class InfoDialog extends Dialog {
    /**
     * Run from result() when the matching button is picked; either may be null, and the setters
     * can replace both later.
     */
    protected Runnable okRunnable, dockRunnable;
    /**
     * A negative topY centres the dialog vertically; otherwise it is the gap from the stage top to
     * the dialog top. A width of zero or less gives a one-line label at its preferred width.
     */
    protected float topY, width;
    protected Stage stage;
    protected Button okButton, dockButton;
    protected Label label;
    /**
     * Set by draw() and cleared by hide(), so it tells whether the dialog has been drawn since it
     * was last hidden.
     */
    protected boolean isDrawn = false;
    Drawable myBackground;

    public InfoDialog(String text, float topY, float width, float scale,
                      boolean displayOkButton, Runnable okRunnable,
                      boolean displayDockButton, Runnable dockRunnable,
                      Stage stage, MileRel app) {
        super("", app.skin);
        this.okRunnable = okRunnable;
        this.dockRunnable = dockRunnable;
        this.stage = stage;
        this.topY = topY;
        this.width = width;
        myBackground = new Image(new Texture(Gdx.files.internal("images/brushed-metal.jpg"))).getDrawable();

        Table ct = getContentTable();
        Table bt = getButtonTable();

        label = new Label(text, app.skin);
        label.setFontScale(scale);
        label.setAlignment(Align.center);
        // a negative width keeps the text on one line
        label.setWrap(width > 0);
        // Pads the left, right and bottom by 6 * PAD and leaves the top unpadded.
        ct.add(label).width(width > 0 ? width : label.getPrefWidth()).pad(0, 6 * PAD, 6 * PAD, 6 * PAD);

        if (displayOkButton) {
            Texture checkTex =
                    new Texture(Gdx.files.internal("images/icons/ic_check_black_48dp.png"));
            okButton = app.newPaddedImageButton(checkTex, null, 0, ftoy(0.1052631), false);
            // The button itself is the result object, so result() tells the buttons apart by
            // identity.
            button(okButton, okButton);
        } else if (okRunnable != null) {
            // Without the button the runnable can never fire, so this only logs.
            Misc.msg("error: can't invoke runnable without okButton");
        }

        if (displayDockButton) {
            Texture dockTex =
                    new Texture(Gdx.files.internal("images/icons/ic_keyboard_arrow_right_black_48dp.png"));
            if (displayOkButton) {   // add space between buttons
                bt.add(new VerticalGroup()).width(4 * PAD);
            }
            dockButton = app.newPaddedImageButton(dockTex, null, 0, ftoy(0.1052631), false);
            button(dockButton, dockButton);
        } else if (dockRunnable != null) {
            Misc.msg("error: can't invoke runnable without dockButton");
        }

        bt.row();
        bt.add(new HorizontalGroup()).height(4 * PAD);  // introduce bottom padding

        // Sizes, places and adds the dialog immediately, so stage must be non-null at
        // construction.
        show();

        setMovable(false);
        setResizable(false);
    }

    public InfoDialog(String text, float topY, float width,
                      boolean displayOkButton, Runnable okRunnable,
                      boolean displayDockButton, Runnable dockRunnable,
                      Stage stage, MileRel app) {
        this(text, topY, width, 1f, displayOkButton, okRunnable, displayDockButton, dockRunnable, stage, app);
    }

    public boolean isDrawn() {
        return isDrawn;
    }

    @Override
    protected void drawBackground(Batch batch, float parentAlpha, float x, float y) {
        Color color = getColor();
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
        myBackground.draw(batch, x, y, getWidth(), getHeight());
    }

    public void show() {
        // Re-packing first picks up text changed by setData(). Example: a 800x480 stage, a 300x200
        // dialog and topY 40 give x 250 and y 480 - 40 - 200 = 240; a negative topY gives y 140.
        invalidate();
        pack();
        if (topY < 0) {
            setPosition(stage.getWidth()  / 2 - getWidth() / 2,
                        stage.getHeight() / 2 - getHeight() / 2);
        } else {
            setPosition(stage.getWidth()  / 2 - getWidth() / 2,
                        stage.getHeight() - topY - getHeight());
        }
        // A null action adds the dialog without Dialog's default fade.
        show(stage, null);
    }

    @Override
    public void hide() {
        hide(null);
        isDrawn = false;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        isDrawn = true;
    }

    public void pushButton() {
        // Requires the OK button. Toggling fires the change event that Dialog turns into
        // result(okButton) followed by hide(), which also clears isDrawn.
        okButton.toggle();
    }

    @Override
    protected void result(Object object) {
        // Both checks run independently; a picked button whose runnable is null only lets Dialog
        // hide.
        if (object == okButton && okRunnable != null) {
            okRunnable.run();
        }
        if (object == dockButton && dockRunnable != null) {
            dockRunnable.run();
        }
    }

    public void setData(String text, Runnable r) {
        // Does not re-pack; call show() so the dialog resizes to fit the new text.
        label.setText(text);
        okRunnable = r;
    }

    public void setOkRunnable(Runnable r) {
        okRunnable = r;
    }

    public void setDockRunnable(Runnable r) {
        dockRunnable = r;
    }
}
