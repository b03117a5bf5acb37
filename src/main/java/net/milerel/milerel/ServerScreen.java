/*
 * Builds an account registration form with username, password, confirm password and email fields,
 * Submit and Cancel buttons, and a note about the confirmation email. Both buttons log their
 * click, switch to a new LaunchScreen and dispose this screen; neither listener reads the entered
 * values.
 */
package net.milerel.milerel;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import static net.milerel.milerel.MileRel.PAD;
import static net.milerel.milerel.MileRel.ftox;

public class ServerScreen extends MyScreen {

    final double TEXT_WIDTH_FRAC = 0.9;
    final double INPUT_WIDTH_FRAC = 0.5;

    @Override
    protected void myRender(float delta) {
    }

    public ServerScreen(final MileRel game) {
        super(game);

        Table table = new Table();
        table.setFillParent(true);

        Table inForm = new Table();

        table.add(new Label("Account Registration", game.skin)).padBottom(4 * PAD);
        table.row();

        inForm.add(new Label("Username:", game.skin)).pad(PAD);
        TextField userInput = new TextField("", game.skin);
        inForm.add(userInput).width(ftox(INPUT_WIDTH_FRAC)).pad(PAD);
        inForm.row();

        inForm.add(new Label("Password:", game.skin)).pad(PAD);
        TextField passwordInput = new TextField("", game.skin);
        // Password mode masks the typed characters; the confirm field below does the same.
        passwordInput.setPasswordMode(true);
        inForm.add(passwordInput).width(ftox(INPUT_WIDTH_FRAC)).pad(PAD);
        inForm.row();

        inForm.add(new Label("Confirm Password:", game.skin)).pad(PAD);
        TextField confirmInput = new TextField("", game.skin);
        confirmInput.setPasswordMode(true);
        inForm.add(confirmInput).width(ftox(INPUT_WIDTH_FRAC)).pad(PAD);
        inForm.row();

        Label emailLab=new Label("Email:", game.skin);
        inForm.add(emailLab).pad(PAD);
        TextField emailInput = new TextField("", game.skin);
        inForm.add(emailInput).width(ftox(INPUT_WIDTH_FRAC)).pad(PAD);

        game.setInput(emailLab, emailInput, stage);

        table.add(inForm).padBottom(4 * PAD);
        table.row();

        Table buttons = new Table(game.skin);
        buttons.add(game.newPaddedTextButton("Submit", new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Gdx.app.log("MileRel", "submit clicked");
                // The new screen is set before dispose, so this screen is no longer the active one
                // when its resources are released.
                game.setScreen(new LaunchScreen(game));
                dispose();
            }
        },0.0f,0.0f,false)).padRight(4*PAD);

        buttons.add(game.newPaddedTextButton("Cancel", new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Gdx.app.log("MileRel", "cancel clicked");
                game.setScreen(new LaunchScreen(game));
                dispose();
            }
        },0.0f,0.0f,false));

        table.add(buttons).padBottom(4 * PAD);
        table.row();

        Label confirm = new Label("Double check your email address. " +
                "A confirmation email will be sent to it, " +
                "containing a link you have to click.", game.skin);

        // Wrapping only breaks the note into lines because its cell is given a fixed width of
        // ftox(TEXT_WIDTH_FRAC).
        confirm.setWrap(true);
        table.add(confirm).width(ftox(TEXT_WIDTH_FRAC)).colspan(2).padBottom(4 * PAD);

        stage.addActor(table);

    }
}
