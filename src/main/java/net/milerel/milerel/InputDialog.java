/*
 * Edits a caller's TextField in a separate dialog. The field's text and password mode are copied
 * into an internal field, and the dialog opens near the stage top with keyboard focus and the
 * on-screen keyboard. The edited text is copied back when the dialog closes with a result.
 */
package net.milerel.milerel;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import static net.milerel.milerel.MileRel.PAD;

class InputDialog extends Dialog {
    TextField internal, external;

    InputDialog(String label, float inputWidth, TextField external, Stage stage, MileRel game) {
        super("Text Input", game.skin);
        this.external = external;

        Table ct = getContentTable();
        Table bt = getButtonTable();

        ct.add(new Label(label, game.skin));

        internal = new TextField(external.getText(), game.skin);
        internal.setPasswordMode(external.isPasswordMode());
        ct.add(internal).width(inputWidth);

        bt.add(game.newPaddedTextButton("Clear", new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Clears only the internal copy; the external field changes only through result().
                internal.setText("");
            }
        }, 0, 0, false));

        button(game.newPaddedTextButton("Done", null, 0, 0, false), "done");

        show(stage);
        // Placed after show(stage), which packs and centres the dialog, so the width and height
        // are final here; this moves the dialog to 10 * PAD below the top.
        setPosition(stage.getWidth()  / 2 - getWidth() / 2,
                    stage.getHeight() - getHeight() - 10 * PAD);
        stage.setKeyboardFocus(internal);
        Gdx.input.setOnscreenKeyboardVisible(true);
    }

    @Override
    protected void result(Object object) {
        Gdx.input.setOnscreenKeyboardVisible(false);
        external.setText(internal.getText());
    }
}
