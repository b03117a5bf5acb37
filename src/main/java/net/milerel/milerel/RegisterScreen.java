/*
 * Builds an account-registration form with a back button, title, submit button, user ID and email
 * fields, help text and a hidden error dialog. On submit, MiscSrv validates the ID first and then
 * the email; each validator returns null when the input is acceptable, or otherwise a JSON phrase
 * that is localized and shown in the dialog, and that ends the submission. Only when both checks
 * pass is a register command sent to the server. Each time the screen is shown, the ID is cleared,
 * the email is reloaded from storage and the dialog is hidden.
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

public class RegisterScreen extends MyScreen {

    final boolean TESTING = false;

    final double TEXT_WIDTH_FRAC = 0.9;
    final double INPUT_WIDTH_FRAC = 0.5;

    TextField nameInput;
    TextField emailInput;

    InfoDialog invalidInputDialog;

    // submit button action
    ClickListener submitListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            String ret = MiscSrv.validId(nameInput.getText());
            if (ret != null) {
                Phrase p = new Phrase();
                // The validator's JSON becomes a format string plus arguments, so the message is
                // translated by app.i18n rather than shown raw.
                p.fromJson(ret);
                String errorMsg = app.i18n(p.format, p.argArray);
                invalidInputDialog.setData(errorMsg, null);
                invalidInputDialog.show();
                return;
            }
            ret = MiscSrv.validEmail(emailInput.getText());
            if (ret != null) {
                Phrase p = new Phrase();
                p.fromJson(ret);
                String errorMsg = app.i18n(p.format, p.argArray);
                invalidInputDialog.setData(errorMsg, null);
                invalidInputDialog.show();
                return;
            }
            // Produces a space-separated command such as "register <id> <email> <language>", with
            // the language taken from the app at click time.
            app.send("register " + nameInput.getText() + " "
                    + emailInput.getText() + " " + app.getLanguage());
        }
    };

    public RegisterScreen(MileRel game) {
        super(game);

        // use full screen
        Table table = new Table();
        table.setDebug(TESTING);
        table.setFillParent(true);

        // title
        Table topTable = new Table();
        topTable.left().pad(2*MileRel.PAD);
        Texture exitTex = new Texture("images/icons/ic_arrow_back_black_48dp.png");
        topTable.add(app.newPaddedImageButton(exitTex, new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Back returns to the settings screen rather than the previous one.
                app.mySetScreen(app.settingsScreen);
            }
        }, 0f, app.ftoy(0.1052631), false));

        Label l = new Label(app.i18n("Create Account"), app.skin);
        l.setAlignment(Align.center);
        topTable.add(l).center().expandX().fillX();
        // Uses the same height fraction as the back button so both header buttons line up.
        topTable.add(app.newPaddedTextButton(app.i18n("Submit"), submitListener,
                0f, app.ftoy(0.1052631), false));
        table.add(topTable).fillX().expandX().padBottom(8 * MileRel.PAD);
        table.row();

        // ID and email inputs
        Table inputTable = new Table();
        inputTable.add(new Label(app.i18n("User ID")+":", game.skin)).pad(MileRel.PAD);
        nameInput = new TextField("", game.skin);
        nameInput.setMessageText(app.i18n("JaneRoe"));
        // Typing is capped at MiscSrv.MAX_ID_LENGTH, the same limit the common module defines for
        // IDs, so over-long IDs cannot be entered in the first place.
        nameInput.setMaxLength(MiscSrv.MAX_ID_LENGTH);
        inputTable.add(nameInput).width(app.ftox(INPUT_WIDTH_FRAC)).pad(MileRel.PAD);
        inputTable.row();
        Label emailLabel = new Label(app.i18n("Email")+":", game.skin);
        inputTable.add(emailLabel).pad(MileRel.PAD);
        // The email is pre-filled from stored settings; show() refreshes it later, since storage
        // may change after construction.
        emailInput = new TextField(app.storage.getEmail(), game.skin);
        emailInput.setMessageText(app.i18n("me@example.com"));
        inputTable.add(emailInput).width(app.ftox(INPUT_WIDTH_FRAC)).pad(MileRel.PAD);
        table.add(inputTable);
        table.row();

        // help text
        Label textLabel = new Label(app.i18n("Please provide your user ID and " +
                "email address and then press the submit button. User IDs can contain " +
                "up to 8 " +
                "letters or digits and must start with a letter. Your email address is needed " +
                "for account services and will not be shared with any " +
                "third party."), game.skin);
        textLabel.setWrap(true);
        // Wraps at 90% of the screen width and takes the remaining vertical space, pushing the
        // form toward the top.
        table.add(textLabel).width(app.ftox(TEXT_WIDTH_FRAC)).fillY().expand().colspan(2);

        HorizontalGroup hg = new HorizontalGroup();
        table.add(hg).fillY().expandY();
        table.row();

        stage.addActor(table);

        // error message
        invalidInputDialog = new InfoDialog("INITIALIZED", app.ftoy(0.12),
                app.ftox(0.55), 1.0f, true, null, false, null, stage, app);
        invalidInputDialog.hide();
    }

    @Override
    protected void myRender(float delta) {

    }

    @Override
    public void show() {
        super.show();
        // Clearing here keeps an ID typed on an earlier visit from reappearing.
        nameInput.setText("");
        emailInput.setText(app.storage.getEmail());
        invalidInputDialog.hide();
    }

    public RegisterScreen getThis() {
        return this;
    }
}
