/*
 * Lets the player change their account email address: a field for the new address, the current
 * address shown from app.storage, explanatory text and a Submit button. Submit runs
 * MiscSrv.validEmail, which gives null for an acceptable address or a JSON phrase that is
 * localised and shown in an info dialog. An address equal to the current one is also rejected;
 * otherwise "email <address> <language>" is sent through app.send. The screen stays open after
 * sending, and the back arrow returns to the settings screen.
 */
package net.milerel.milerel;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import net.milerel.common.MiscSrv;
import net.milerel.common.Phrase;

public class EmailChangeScreen extends MyScreen {

    //=================================================================
    // CONSTANTS
    //=================================================================

    final boolean TESTING = false;
    final double TEXT_WIDTH_FRAC = 0.9;
    final double INPUT_WIDTH_FRAC = 0.5;


    //=================================================================
    // VARIABLES
    //=================================================================

    Label curEmailLabel;
    /**
     * Holds the address typed by the player and is read only when Submit is clicked.
     */
    TextField emailInput;

    /**
     * Single dialog reused for every rejection message; its text is replaced by setData before
     * each show.
     */
    InfoDialog invalidInputDialog;

    //=================================================================
    // METHODS
    //=================================================================

    @Override
    protected void myRender(float delta) {

    }

    /**
     * This field initializer runs before the constructor body, but emailInput, curEmailLabel and
     * invalidInputDialog are only read when a click happens, after the constructor has assigned
     * them.
     */
    ClickListener submitListener = new ClickListener() {
        public void clicked(InputEvent e, float x, float y) {

            // A non-null result is a JSON-encoded phrase describing why the address was rejected.
            String ret = MiscSrv.validEmail(emailInput.getText());
            if (ret != null) {
                Phrase p = new Phrase();
                // The phrase's format and arguments are translated through app.i18n so the message
                // appears in the current language.
                p.fromJson(ret);
                String errorMsg = app.i18n(p.format, p.argArray);
                invalidInputDialog.setData(errorMsg, null);
                invalidInputDialog.show();
                return;
            }
            // The comparison is against the label text, which is refreshed from storage in show;
            // before that it holds "?".
            if (curEmailLabel.getText().toString().equals(emailInput.getText())) {
                invalidInputDialog.setData(app.i18n("Addresses must be different"), null);
                invalidInputDialog.show();
                return;
            }

            // Space-separated command with the new address followed by the app's current language.
            app.send("email " + emailInput.getText() + " " + app.getLanguage());

        }
    };

    public EmailChangeScreen(final MileRel game) {
        super(game);

        Table table = new Table();
        table.setDebug(TESTING);
        table.setFillParent(true);

        // -----------------------
        // Top
        // -----------------------

        Table topTable = new Table();
        // PAD is read as a static field of MileRel here.
        topTable.left().pad(2 * MileRel.PAD);

        // Exit

        Texture exitTex = new Texture("images/icons/ic_arrow_back_black_48dp.png");
        topTable.add(app.newPaddedImageButton(exitTex, new ClickListener() {
            public void clicked(InputEvent e, float x, float y) {
                app.mySetScreen(app.settingsScreen);
            }
        }, 0, app.ftoy(0.1052631), false));

        // Label

        Label l = new Label(app.i18n("Change Email Address"), app.skin);
        l.setAlignment(Align.center);
        topTable.add(l).center().expandX().fillX();

        // Submit Button

        topTable.add(
                app.newPaddedTextButton(
                        app.i18n("Submit"),
                        submitListener,
                        0,
                        app.ftoy(0.1052631),
                        false
                )
        );

        // The bottom padding separates the header from the input rows.
        table.add(topTable).fillX().expandX().padBottom(8 * app.PAD);
        table.row();


        // -----------------------
        // Change Email Table
        // -----------------------

        {
            Table inputTable = new Table();

            // New Email

            inputTable.add(new Label(app.i18n("New Address") + ":", game.skin)).pad(app.PAD).padRight(4 * app.PAD);

            emailInput = new TextField("", game.skin);
            // Hint text shown while the field is empty.
            emailInput.setMessageText(app.i18n("me@example.com"));
            inputTable.add(emailInput).width(app.ftox(INPUT_WIDTH_FRAC)).pad(app.PAD);

            inputTable.row();

            // Current Email

            inputTable.add(new Label(app.i18n("Current Address") + ":", game.skin)).pad(app.PAD).padRight(4 * app.PAD);

            curEmailLabel = new Label("?", game.skin);
            // Same width as the input so the two address rows line up.
            inputTable.add(curEmailLabel).width(app.ftox(INPUT_WIDTH_FRAC)).pad(app.PAD);

            table.add(inputTable).padBottom(4 * app.PAD);
            table.row();
        }

        // -----------------------
        // Text
        // -----------------------

        {
            Label textLabel = new Label(
                    app.i18n("Please provide your new email address and then press the submit button. An email containing a confirmation link will then be sent to you."),
                    game.skin
            );
            textLabel.setWrap(true);

            // Wrapped text is limited to 90% of the screen width through ftox.
            table.add(textLabel).width(app.ftox(TEXT_WIDTH_FRAC)).colspan(2).padBottom(4 * app.PAD);
        }

        // The empty group expands vertically to take leftover height, which pushes the content
        // above it toward the top.
        HorizontalGroup hg = new HorizontalGroup();
        table.add(hg).fillY().expandY();
        table.row();

        stage.addActor(table);


        // Created with placeholder text that setData replaces before the dialog is shown.
        invalidInputDialog = new InfoDialog(
                "INITIALIZED",
                app.ftoy(0.12),
                app.ftox(0.55),
                1.f,
                true, // vert
                null, // ts
                false, // prompt
                null,
                stage, app);
        // Starts hidden so nothing appears until a submit is rejected.
        invalidInputDialog.hide();


    }

    @Override
    public void show() {
        // Each time the screen is shown, the current address is reloaded from storage and any
        // dialog left open from an earlier visit is hidden.
        super.show();
        curEmailLabel.setText(app.storage.getEmail());
        invalidInputDialog.hide();
    }
}
