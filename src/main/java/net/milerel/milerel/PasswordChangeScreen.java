/*
 * Builds a full-screen form for changing a password: a top bar with close and check icon buttons
 * around a centred title, three masked input rows for the current, new and confirmed password, and
 * a wrapped note on password rules. Every widget is created once in the constructor and added to
 * the inherited stage. Both icon buttons only switch the app to its settings screen, and the
 * per-frame render hook adds nothing.
 */
package net.milerel.milerel;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

public class PasswordChangeScreen extends MyScreen {
    public PasswordChangeScreen(final MileRel app) {
        super(app);
        // Widths as fractions passed to MileRel.ftox. Each input gets 0.3 and the rules text gets
        // 0.9.
        final double INPUT_XFRAC=0.3,
                TEXT_WIDTH_XFRAC=0.9;

        Table table=new Table();
        // Debug outlines follow the app-wide app.DEBUG flag, and fillParent makes the outer table
        // size itself to the stage.
        table.setDebug(app.DEBUG);
        table.setFillParent(true);
        Table topTable=new Table();
        topTable.left().pad(2*MileRel.PAD);
        Texture exitTex=new Texture("images/icons/ic_close_black_48dp.png");
        // The icon button height is a fraction of the screen height converted by MileRel.ftoy, so
        // it scales with the display; the check button uses the same size.
        topTable.add(app.newPaddedImageButton(exitTex, new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                app.mySetScreen(app.settingsScreen);
            }
        }, 0, MileRel.ftoy(0.1052631), false));
        Label l=new Label("Password Change", app.skin);
        l.setAlignment(Align.center);
        // expandX and fillX give the title all the width left between the two icon buttons, and
        // its text is centred inside that space.
        topTable.add(l).center().expandX().fillX();
        Texture checkTex=new Texture("images/icons/ic_check_black_48dp.png");
        topTable.add(app.newPaddedImageButton(checkTex, new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                app.mySetScreen(app.settingsScreen);
            }
        }, 0, MileRel.ftoy(0.1052631), false));
        table.add(topTable).fillX().expandX();
        table.row();

        Table inputTable=new Table();
        inputTable.setDebug(app.DEBUG);
        Label currentLabel=new Label("Current Password:", app.skin);
        inputTable.add(currentLabel).pad(MileRel.PAD);
        TextField currentInput=new TextField("", app.skin);
        currentInput.setPasswordMode(true);
        // Each field is registered with its label through app.setInput against this screen's
        // stage, and the same call is made for the other two rows.
        app.setInput(currentLabel, currentInput, stage);
        inputTable.add(currentInput).width(MileRel.ftox(INPUT_XFRAC)).pad(MileRel.PAD);
        inputTable.row();
        Label newLabel=new Label("New Password:", app.skin);
        inputTable.add(newLabel).pad(MileRel.PAD);
        TextField newInput=new TextField("", app.skin);
        newInput.setPasswordMode(true);
        app.setInput(newLabel, newInput, stage);
        inputTable.add(newInput).width(MileRel.ftox(INPUT_XFRAC)).pad(MileRel.PAD);
        inputTable.row();
        Label confirmLabel=new Label("Confirm Password:", app.skin);
        inputTable.add(confirmLabel).pad(MileRel.PAD);
        TextField confirmInput=new TextField("", app.skin);
        confirmInput.setPasswordMode(true);
        app.setInput(confirmLabel, confirmInput, stage);
        inputTable.add(confirmInput).width(MileRel.ftox(INPUT_XFRAC)).pad(MileRel.PAD);
        // expand and fillY give the input block the remaining vertical space, which pushes the
        // rules note towards the bottom.
        table.add(inputTable).fillY().expand().padBottom(4*MileRel.PAD);
        table.row();

        l=new Label("Passwords must contain at least 8 symbols, " +
                "upper and lower case letters, and at least one digit.", app.skin);
        l.setWrap(true);
        // Wrapping needs a fixed cell width, here 0.9 of the screen width through ftox.
        table.add(l).width(MileRel.ftox(TEXT_WIDTH_XFRAC)).padBottom(4*MileRel.PAD);

        stage.addActor(table);
    }

    @Override
    protected void myRender(float delta) {

    }
}
