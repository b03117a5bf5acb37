/*
 * Builds a screen that lets a user reconnect to an existing account by email. It has a back
 * button, title, submit button, one email field, help text and a hidden error dialog. On submit,
 * MiscSrv.validEmail returns null for acceptable input, or otherwise a JSON phrase that is
 * localized and shown in the dialog, which blocks sending. A valid address produces a retrieve
 * command carrying the email and the current language.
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

public class RetrieveScreen extends MyScreen {

    final boolean TESTING = false;

    final double TEXT_WIDTH_FRAC = 0.9;
    final double INPUT_WIDTH_FRAC = 0.5;

    TextField emailInput;

    InfoDialog invalidInputDialog;

    // submit button action
    ClickListener submitListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            String ret = MiscSrv.validEmail(emailInput.getText());
            if (ret != null) {
                Phrase p = new Phrase();
                p.fromJson(ret);
                String errorMsg = app.i18n(p.format, p.argArray);
                invalidInputDialog.setData(errorMsg, null);
                invalidInputDialog.show();
                return;
            }
            // Produces "retrieve <email> <language>", space-separated.
            app.send("retrieve " + emailInput.getText() + " " + app.getLanguage());
        }
    };

    public RetrieveScreen(final MileRel app) {
        super(app);

        // use full screen
        Table table = new Table();
        table.setDebug(TESTING);
        table.setFillParent(true);

        // title
        double ftitle = 0.1052631;
        Table topTable = new Table();
        topTable.left().pad(2*MileRel.PAD);
        Texture exitTex = new Texture("images/icons/ic_arrow_back_black_48dp.png");
        topTable.add(app.newPaddedImageButton(exitTex, new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Back goes to the settings screen.
                app.mySetScreen(app.settingsScreen);
            }
        }, 0f, app.ftoy(ftitle), false));
        Label l = new Label(app.i18n("Use Existing Account"), app.skin);
        l.setAlignment(Align.center);

        topTable.add(l).center().expandX().fillX();
        topTable.add(app.newPaddedTextButton(app.i18n("Submit"), submitListener,
                0f, app.ftoy(ftitle), false));
        table.add(topTable).fillX().expandX().padBottom(8*app.PAD);
        table.row();

        // email input table
        Table inputTable = new Table();
        Label emailLabel = new Label(app.i18n("Email")+":", app.skin);
        inputTable.add(emailLabel).pad(4*app.PAD);
        // The email is pre-filled from storage only here at construction; show() does not refresh
        // it, so text typed on an earlier visit stays.
        emailInput = new TextField(app.storage.getEmail(), app.skin);
        emailInput.setMessageText(app.i18n("me@example.com"));
        inputTable.add(emailInput).width(app.ftox(INPUT_WIDTH_FRAC)).pad(app.PAD);
        table.add(inputTable).padBottom(4*app.PAD);
        table.row();

        // help text
        Label textLabel = new Label(app.i18n("Please provide an email address " +
                "which you used for MileRel account registration and then " +
                "press the submit button. An email containing a confirmation " +
                "link will then be sent to you."), app.skin);
        textLabel.setWrap(true);
        // The label wraps within 90% of the screen width, and colspan(2) lets it span two columns
        // of the outer table.
        table.add(textLabel).width(app.ftox(TEXT_WIDTH_FRAC)).colspan(2).padBottom(4*app.PAD);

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
    public void show() {
        super.show();
        // Hiding on show keeps an error from an earlier visit from reappearing when the screen is
        // entered again.
        invalidInputDialog.hide();
    }

    @Override
    protected void myRender(float delta) {

    }
}
